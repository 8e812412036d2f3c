package game;

import android.content.DialogInterface;

import com.twozgames.template.TemplateApplication;
import com.varravgames.template.ftclike.FTCGameLikeActivity;
import com.varravgames.template.levelpack.storage.Round;

/**
 * Skips the current round: spends price coins, marks the round finished or skipped, runs the
 * game's own part and finishes the game.
 */
public class PostponeConfirmListener implements DialogInterface.OnClickListener {
	
	private final FTCGameLikeActivity activity;
	private final int price;
	private final Runnable postponeRunnable;
	
	public PostponeConfirmListener(FTCGameLikeActivity activity, int price, Runnable postponeRunnable) {
		this.activity = activity;
		this.price = price;
		this.postponeRunnable = postponeRunnable;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		TemplateApplication.coins.spend(price);
		((Round) activity.currentRound).setFinishedOrSkipped();
		postponeRunnable.run();
		activity.onGameFinished();
	}
}
