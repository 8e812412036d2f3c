/*
 * Starts the app the way Android would, through the manifest's launcher intent, and waits until
 * the first round has loaded. It then prints that round's state and shuts down. The other methods
 * share the static controller and must run in order: launch, then waitForRound, then stop. stop
 * halts the scene runner's thread before the shared image loader is destroyed.
 */
package com.calravik.ftdiaa4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The start: runs the manifest's launcher activity in Robolectric as Android starts it, waits for
 * the first round to load and prints what the screen shows. Run: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	
	/**
	 * Overwritten by each launch, so it always holds the most recently launched activity.
	 */
	public static ActivityController<? extends Activity> controller;
	
	public static FTDActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		// The cast to FTDActivity below throws ClassCastException if the launcher activity is of
		// another type.
		Class<? extends Activity> launcher = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		controller = Robolectric.buildActivity( launcher, intent ).setup();
		return (FTDActivity) controller.get();
	}
	
	/** Idles the main looper until the condition holds, for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 passes with a 10 ms sleep each, which is about 10 s. The loop stops as soon
		// as the condition holds.
		for ( int i = 0; i < 1000 && !condition.getAsBoolean(); i++ ) {
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep(10);
		}
		// A timed-out wait fails here rather than returning quietly.
		assertTrue( condition.getAsBoolean() );
	}
	
	public static void waitForRound(FTDActivity activity) throws InterruptedException {
		// A round counts as loaded once the found-count text is non-empty.
		waitFor( () -> activity.foundCountView.getText().length() > 0 );
	}
	
	public static void stop(FTDActivity activity) throws InterruptedException {
		SceneRunner runner = (SceneRunner) activity.findChangesView.runner;
		// Clears the flag before joining, so the join waits for the runner's thread to end.
		runner.running = false;
		runner.thread.join();
	}
	
	@Test
	public void start() throws Exception {
		FTDActivity activity = launch();
		waitForRound(activity);
		System.out.println( "Round " + ((com.varravgames.template.levelpack.storage.Round) activity.currentRound).getIdx()
				+ " of " + activity.getApp().levelPackId + " loaded; found: " + activity.foundCountView.getText()
				+ "; Skip enabled: " + activity.skipButton.isEnabled() + ", Hint enabled: " + activity.hintButton.isEnabled()
				+ ", Zoom enabled: " + activity.zoomButton.isEnabled() + "; author: " + activity.authorTextView.getText()
				+ "; author link button shown: " + ( activity.authorLinkButton.getVisibility() == android.view.View.VISIBLE ) );
		stop(activity);
		ImageLoader.getInstance().destroy();
	}
}
