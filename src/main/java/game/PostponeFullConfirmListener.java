package game;

import com.varravgames.template.ftclike.FTCGameLikeActivity;

/**
 * Skips the current round in the full version, where it costs nothing.
 */
public class PostponeFullConfirmListener extends PostponeConfirmListener {
	
	public PostponeFullConfirmListener(FTCGameLikeActivity activity, Runnable postponeRunnable) {
		super( activity, 0, postponeRunnable );
	}
}
