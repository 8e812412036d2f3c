package androidx.appcompat.app;

/**
 * Holds the game's scene: the number it is made with and the runnable that drives it.
 */
public class r_2 {
	
	public final int b;
	public Runnable a;
	
	public r_2(int b) {
		this.b = b;
	}
}
