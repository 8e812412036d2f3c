package com.calravik.ftdiaa4;

/**
 * Holds the game's scene: the number it is made with and the runner that drives it.
 */
public class FindTheChangesView {
	
	public final int b;
	public Runnable runner;
	
	public FindTheChangesView(int b) {
		this.b = b;
	}
}
