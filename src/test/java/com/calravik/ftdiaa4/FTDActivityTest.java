/*
 * Robolectric tests that drive the game screen end to end. Each test seeds prefs, launches through
 * StartGame and waits for the scene runner to start play, then taps, clicks buttons and answers
 * dialogs. The runner works on its own thread and posts to the main looper, so checks either poll
 * with waitFor or idle the looper for a set time rather than asserting at once. tearDown stops the
 * activity, destroys the image loader and clears the full-version purchase so that no test leaks
 * state into the next.
 */
package com.calravik.ftdiaa4;

import static com.calravik.ftdiaa4.StartGame.launch;
import static com.calravik.ftdiaa4.StartGame.waitFor;
import static com.calravik.ftdiaa4.StartGame.waitForRound;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.varravgames.template.levelpack.storage.Round;

import ads.AdRewardManager;
import billing.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FTDActivityTest {
	
	FTDActivity activity;
	
	@After
	public void tearDown() throws Exception {
		StartGame.stop(activity);
		ImageLoader.getInstance().destroy();
		// The purchase flag belongs to Billing globally, so it is reset here; otherwise a test
		// that bought the full version would let the next one skip for free.
		Billing.setPurchased( "full_version", false );
	}
	
	static FTDApplication app() {
		return (FTDApplication) RuntimeEnvironment.getApplication();
	}
	
	/** Starts the game with the rounds before open finished, and waits for that round's marks. */
	void play(int open) throws Exception {
		// Marks rounds 0 to open-1 done under "<pack>_<i>_done", the key Round.isFinishedOrSkipped
		// reads, so startNextRound picks round open. For example, play(9) opens the tenth round.
		for ( int i = 0; i < open; i++ ) app().prefs.edit().putBoolean( app().levelPackId + "_" + i + "_done", true ).commit();
		activity = launch();
		waitForRound(activity);
		// Reports both sounds loaded. SceneRunner plays a sound only when its loaded flag is set,
		// and the wasResourcePlayed checks below rely on that.
		sounds().notifyResourceLoaded( R.raw.up, true );
		sounds().notifyResourceLoaded( R.raw.down, true );
	}
	
	ShadowSoundPool sounds() {
		return shadowOf( activity.soundPool );
	}
	
	SceneRunner runner() {
		// The runner held by the view; tests read its phase, thread and running flag.
		return (SceneRunner) activity.findChangesView.runner;
	}
	
	Round round() {
		return (Round) activity.currentRound;
	}
	
	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
	
	void waitForCount(String count) throws InterruptedException {
		// The count text is written on the main thread after the runner handles a tap, so tests
		// poll it instead of reading it once.
		waitFor( () -> count.equals( text(activity.foundCountView) ) );
	}
	
	/** A player's tap at level coordinates x, y on a picture, told once no double tap can follow. */
	void tap(View picture, float x, float y) {
		long time = SystemClock.uptimeMillis();
		// Level coordinates are scaled by widthScale and heightScale into view pixels, and
		// onPhotoTap divides them back. So at zoom 1 a tap at 100, 80 reaches findDifference as
		// about 100, 80.
		picture.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_DOWN, x * activity.widthScale, y * activity.heightScale, 0 ) );
		picture.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_UP, x * activity.widthScale, y * activity.heightScale, 0 ) );
		// Idles past the double-tap timeout so the gesture detector reports a single tap. The
		// runner may not have handled the queued point yet when this returns.
		idleFor( ViewConfiguration.getDoubleTapTimeout() );
	}
	
	/** Lets the zoom's animation, timed by the wall clock, run until the picture has that zoom. */
	void waitForZoom(float zoom) throws InterruptedException {
		// Up to 100 rounds of 20 ms, about two seconds. Each round sleeps the real thread and
		// idles the looper, because the animation reads the wall clock. The assert below fails if
		// the scale never comes within 0.001.
		for ( int i = 0; i < 100 && Math.abs( activity.bgAttacher.getScale() - zoom ) > 0.001f; i++ ) {
			Thread.sleep(20);
			idleFor(20);
		}
		assertEquals( zoom, activity.bgAttacher.getScale(), 0.001f );
	}
	
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
	
	static void answer(int button) {
		// Idling the main looper runs whatever the click posted before the test checks its effect.
		dialog().getButton(button).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	static boolean logged(String start) {
		// Statistics are checked through log lines tagged "StatLogger", matched by their start.
		return ShadowLog.getLogsForTag("StatLogger").stream().anyMatch( log -> log.msg.startsWith(start) );
	}
	
	static void idleFor(long millis) {
		// Advances the main looper's clock by millis, running delayed posts such as the one that
		// shows the Continue button.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis(millis) );
	}
	
	/** A custom pack pack5 of one level in the external files folder, chosen in the settings. */
	static void customPack(String packFields, String diff) throws Exception {
		// Because pack5 lies under the external files folder, FTDApplication treats it as custom.
		// Its single level has one item at 100, 80 with a zone of radius 30, and diff names the
		// second picture, so naming a file that is not there makes loading fail.
		File dir = new File( app().getExternalFilesDir(null), "pack5" );
		dir.mkdirs();
		Files.writeString( new File( dir, "pack.json" ).toPath(), "{" + packFields + "\"levels\":[{\"bg\":\"bg1.png\",\"diff\":\"" + diff
				+ "\",\"items\":[{\"x\":100,\"y\":80,\"markType\":7,\"zones\":[{\"x\":100,\"y\":80,\"r\":30}]}]}]}" );
		for ( String picture : new String[]{ "bg1.png", "diff1.png" } ) {
			// The pictures are copied from the bundled pack1, so the custom pack shows real
			// images.
			Files.copy( app().getAssets().open( "pack1/" + picture ), new File( dir, picture ).toPath() );
		}
		app().prefs.edit().putString( "levelPackId", "pack5" ).commit();
		// Reruns onCreate so currentPack is rebuilt from pack5 before the launch.
		app().onCreate();
	}
	
	@Test
	public void startShowsFirstOpenRound() throws Exception {
		play(0);
		// Round 0 of pack1 has three differences and none is found yet.
		assertEquals( "0 / 3", text(activity.foundCountView) );
		assertTrue( activity.skipButton.isEnabled() && activity.hintButton.isEnabled() && activity.zoomButton.isEnabled() );
		assertEquals( View.VISIBLE, activity.bgView2.getVisibility() );
		// The credit line and the link button come from the level's author fields.
		assertEquals( "(C) Ana Lind", text(activity.authorTextView) );
		assertEquals( View.VISIBLE, activity.authorLinkButton.getVisibility() );
	}
	
	@Test
	public void tapMarksDifferenceInBothPicturesAndNewStartRestoresIt() throws Exception {
		play(0);
		// A tap on either picture counts: 100, 80 on the first and 300, 200 on the second each
		// find a different item.
		tap( activity.bgView, 100, 80 );
		waitForCount("1 / 3");
		tap( activity.bgView2, 300, 200 );
		waitForCount("2 / 3");
		assertTrue( sounds().wasResourcePlayed(R.raw.up) );
		assertEquals( 2, activity.markViewsCopy.size() );
		// Each found item gets a mark on both pictures' parents: markViews for the first picture,
		// markViewsCopy for the second.
		assertSame( activity.bgView.getParent(), activity.markViews.get(1).second.getParent() );
		assertSame( activity.bgView2.getParent(), activity.markViewsCopy.get(1).second.getParent() );
		// The point 10, 10 lies in no zone, so the down sound plays and the count stays the same.
		tap( activity.bgView, 10, 10 );
		waitFor( () -> sounds().wasResourcePlayed(R.raw.down) );
		assertEquals( "2 / 3", text(activity.foundCountView) );
		
		StartGame.stop(activity);
		// LevelSD saved the found flags in prefs, so a new launch shows the same two found and
		// restores their marks.
		play(0);
		assertEquals( "2 / 3", text(activity.foundCountView) );
		assertEquals( 2, activity.markViews.size() );
	}
	
	@Test
	public void lastDifferenceFinishesRoundAndContinueStartsNext() throws Exception {
		play(0);
		tap( activity.bgView, 100, 80 );
		// Quick taps are queued and the runner handles them in order.
		tap( activity.bgView, 300, 200 );
		tap( activity.bgView, 400, 300 );
		waitForCount("3 / 3");
		// Finding the last item sets the round's "_done" flag.
		assertTrue( round().isFinishedOrSkipped() );
		assertTrue( logged("stat_diff_win_common diff=0") && logged("stat_diff_win_0 isReplay=false") );
		// The Continue button is still hidden after 1400 ms and clickable by 1500 ms, so the delay
		// lies between the two.
		idleFor(1400);
		assertEquals( View.INVISIBLE, activity.extraButton.getVisibility() );
		idleFor(100);
		activity.extraButton.performClick();
		// Continue runs startNextRound, which picks round 1, a level with two differences.
		waitForCount("0 / 2");
		assertEquals( 1, round().getIdx() );
	}
	
	@Test
	public void skipAsksThenSkipsRound() throws Exception {
		play(0);
		activity.skipButton.performClick();
		// Skip asks first. No leaves the round open, and Yes marks it finished or skipped.
		assertEquals( activity.getString(R.string.do_you_really_want_to_postpone_level), shadowOf(dialog()).getMessage() );
		answer( DialogInterface.BUTTON_NEGATIVE );
		assertFalse( round().isFinishedOrSkipped() );
		activity.skipButton.performClick();
		answer( DialogInterface.BUTTON_POSITIVE );
		assertTrue( round().isFinishedOrSkipped() );
		assertTrue( logged("stat_gp_skip_common skip_with_found=0") && logged("stat_gp_pack1 ") );
		assertFalse( logged("stat_gp_pack1_complete") );
		// A paid skip records the play time in prefs.
		assertTrue( app().prefs.contains("stat_all_spend_time") );
		idleFor(1500);
		assertEquals( View.VISIBLE, activity.extraButton.getVisibility() );
	}
	
	@Test
	public void skipWithoutCoinsAsksStoreAndFullVersionSkipsReplayUntimed() throws Exception {
		// A negative balance cannot pay for the skip. "replay_pack1", the key getReplayKey builds,
		// marks the pack as replayed.
		app().prefs.edit().putInt( "coins", -5 ).putBoolean( "replay_pack1", true ).commit();
		play(0);
		activity.skipButton.performClick();
		assertEquals( activity.getString(R.string.not_enough_coins), shadowOf(dialog()).getTitle() );
		// Yes on the no-coins dialog starts the coins purchase and leaves the round open.
		answer( DialogInterface.BUTTON_POSITIVE );
		assertEquals( "coins", Billing.lastPurchaseRequest );
		assertFalse( round().isFinishedOrSkipped() );
		
		Billing.setPurchased( "full_version", true );
		activity.skipButton.performClick();
		// In the full version the skip shows its own message and costs nothing, so the balance
		// stays at -5. In a replay no time or skip statistics are written.
		assertEquals( activity.getString(R.string.do_you_really_want_to_postpone_level_fv), shadowOf(dialog()).getMessage() );
		answer( DialogInterface.BUTTON_POSITIVE );
		assertTrue( round().isFinishedOrSkipped() );
		assertEquals( -5, app().prefs.getInt( "coins", 100 ) );
		assertFalse( app().prefs.contains("stat_all_spend_time") || logged("stat_gp_skip_common") );
	}
	
	@Test
	public void skipOfLastLevelAddsPlayTimeAndHintsToTotals() throws Exception {
		// The totals start at 125000 ms and 3 hints. The round began 95000 ms ago with 2 hints
		// used, so the skip logs 95 s in the 1.5 to 2 minute bucket. Round 9 is the pack's last,
		// so the pack-complete line shows 125 + 95 = 220 s, between 3 and 5 minutes, and 3 + 2 = 5
		// hints.
		app().prefs.edit().putLong( "stat_all_spend_time", 125000 ).putInt( "stat_all_spend_hints", 3 ).commit();
		play(9);
		activity.roundStartMillis = System.currentTimeMillis() - 95000;
		activity.hintsUsed = 2;
		activity.skipButton.performClick();
		answer( DialogInterface.BUTTON_POSITIVE );
		assertTrue( logged("stat_gp_skip_common skip_with_found=0 skip_w_time=1.5min<X<2min skip_w_hints=2") );
		assertTrue( logged("stat_gp_pack1_complete spend_time=3min<X<5min spend_hints=5") );
		assertEquals( 5, app().prefs.getInt( "stat_all_spend_hints", 0 ) );
	}
	
	@Test
	public void hintSpendsCoinsResetsZoomAndShowsSelectorForEightyTicks() throws Exception {
		play(0);
		tap( activity.bgView, 100, 80 );
		waitForCount("1 / 3");
		activity.zoomButton.performClick();
		// The first zoom step reaches 1.8.
		waitForZoom(1.8f);
		activity.hintButton.performClick();
		assertEquals( "Show Area (40)", shadowOf(dialog()).getMessage() );
		answer( DialogInterface.BUTTON_POSITIVE );
		// A hint costs 40 coins, so the default 100 drops to 60.
		assertEquals( 60, app().prefs.getInt( "coins", 100 ) );
		// Taking a hint resets the zoom to 1.
		waitForZoom(1f);
		assertEquals( 1, activity.hintsUsed );
		int centre = ((RelativeLayout.LayoutParams) activity.hintArea.getLayoutParams()).leftMargin + activity.hintAreaWidth / 2;
		// The hint area centres on one of the two unfound items, at 300 or 400 level units across,
		// scaled to pixels.
		assertTrue( centre == (int) ( 300 * activity.widthScale ) || centre == (int) ( 400 * activity.widthScale ) );
		// SceneRunner lowers phase by one every 50 ms and shows the area while phase is above
		// zero. A value below 78 shows it has already counted down; at 0 the area is hidden again.
		waitFor( () -> activity.hintArea.getVisibility() == View.VISIBLE && runner().phase > 0 && runner().phase < 78 );
		waitFor( () -> activity.hintArea.getVisibility() == View.INVISIBLE && runner().phase == 0 );
	}
	
	@Test
	public void hintRefusedWithoutCoinsAndNotOfferedWhenAllFound() throws Exception {
		// 10 coins are fewer than the 40 a hint costs. The two preset found flags make round 0
		// start at 2 / 3.
		app().prefs.edit().putInt( "coins", 10 ).putBoolean( "pack1_0_found_0", true ).putBoolean( "pack1_0_found_1", true ).commit();
		play(0);
		assertEquals( "2 / 3", text(activity.foundCountView) );
		activity.hintButton.performClick();
		answer( DialogInterface.BUTTON_POSITIVE );
		assertEquals( activity.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast() );
		assertEquals( 10, app().prefs.getInt( "coins", 100 ) );
		// A refused hint spends nothing and never starts the phase.
		assertEquals( 0, runner().phase );
		
		AlertDialog refused = dialog();
		tap( activity.bgView, 400, 300 );
		waitForCount("3 / 3");
		activity.hintButton.performClick();
		// Once all items are found, the hint button opens no new dialog, so the latest dialog is
		// still the refused one.
		assertSame( refused, dialog() );
	}
	
	@Test
	public void zoomStepsAndMarksFollow() throws Exception {
		play(0);
		tap( activity.bgView, 100, 80 );
		waitForCount("1 / 3");
		View mark = activity.markViews.get(0).second;
		int markWidth = ((android.widget.ImageView) mark).getDrawable().getIntrinsicWidth();
		// Each click steps the zoom from 1 to 1.8, then 2.6, then back to 1. The mark's width
		// follows as its intrinsic width times the zoom, truncated.
		for ( float zoom : new float[]{ 1.8f, 2.6f, 1f } ) {
			activity.zoomButton.performClick();
			waitForZoom(zoom);
			assertEquals( (int) ( markWidth * zoom ), mark.getLayoutParams().width );
		}
	}
	
	@Test
	public void comingSoonWhenNoRoundIsLeft() throws Exception {
		// All ten rounds of pack1 are done, so startNextRound finds none and shows the coming-soon
		// panel.
		for ( int i = 0; i < 10; i++ ) app().prefs.edit().putBoolean( "pack1_" + i + "_done", true ).commit();
		activity = launch();
		assertEquals( View.VISIBLE, activity.findViewById(R.id.coming_soon_layout).getVisibility() );
		assertEquals( "Pack 1", text( activity.findViewById(R.id.pack_label) ) );
		// These counts come from pack1's comingSoonLevels and comingSoonPacks.
		assertEquals( "20", text( activity.findViewById(R.id.soon_levels_count) ) );
		assertEquals( "2", text( activity.findViewById(R.id.soon_packs_count) ) );
		assertTrue( text( activity.findViewById(R.id.update_date) ).matches("Expected update: .*2027") );
		activity.findViewById(R.id.btnNewVer).performClick();
		// The new-version button opens the store page for the new version's package and registers
		// that package with the reward manager as awaited.
		assertEquals( "market://details?id=com.calravik.ftdiaa5", shadowOf(activity).getNextStartedActivity().getDataString() );
		assertTrue( ((AdRewardManager) app().adManager.getRewardManager()).awaited.contains("com.calravik.ftdiaa5") );
	}
	
	@Test
	public void comingSoonHidesNewVersionWhenInstalledAndPanelWithoutDate() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.calravik.ftdiaa5";
		// Once that package is installed, isAppInstalled turns true and the icon and button are
		// hidden.
		shadowOf( app().getPackageManager() ).installPackage(installed);
		for ( int i = 0; i < 10; i++ ) app().prefs.edit().putBoolean( "pack1_" + i + "_done", true ).commit();
		activity = launch();
		assertEquals( View.VISIBLE, activity.findViewById(R.id.coming_soon_layout).getVisibility() );
		assertEquals( View.INVISIBLE, activity.findViewById(R.id.new_ver_icon).getVisibility() );
		assertEquals( View.INVISIBLE, activity.findViewById(R.id.btnNewVer).getVisibility() );
		
		StartGame.stop(activity);
		// A custom pack with initial set to true keeps the panel hidden even when its only round
		// is done.
		customPack( "\"initial\":true,", "diff1.png" );
		app().prefs.edit().putBoolean( "pack5_0_done", true ).commit();
		activity = launch();
		assertEquals( View.INVISIBLE, activity.findViewById(R.id.coming_soon_layout).getVisibility() );
	}
	
	@Test
	public void authorCreditAndButtonOpenLink() throws Exception {
		play(0);
		activity.authorTextView.performClick();
		// The credit text and the link button both open the level's author link.
		assertEquals( "https://example.org/ana", shadowOf(activity).getNextStartedActivity().getDataString() );
		activity.authorLinkButton.performClick();
		assertEquals( "https://example.org/ana", shadowOf(activity).getNextStartedActivity().getDataString() );
	}
	
	@Test
	public void levelWithoutLinkOrAuthor() throws Exception {
		// Round 1's level has an author but no link, so the text gets no click listener and the
		// button is hidden. Round 2 has no author, so the credit is empty.
		play(1);
		assertEquals( "(C) Ben Ort", text(activity.authorTextView) );
		assertFalse( activity.authorTextView.hasOnClickListeners() );
		assertEquals( View.INVISIBLE, activity.authorLinkButton.getVisibility() );
		StartGame.stop(activity);
		play(2);
		assertEquals( "", text(activity.authorTextView) );
	}
	
	@Test
	public void customPackLoadsFromExternalFilesUntimedWithBadMarkAsNoMark() throws Exception {
		// Rounds of a custom pack are external and untimed. For the item with markType 7, the test
		// expects the NO_MARK bitmap to be loaded.
		customPack( "", "diff1.png" );
		play(0);
		assertTrue( round().isExternal() );
		assertFalse( activity.timedRound );
		tap( activity.bgView, 100, 80 );
		waitForCount("1 / 1");
		assertNotNull( activity.markBitmaps[FTDActivity.NO_MARK] );
	}
	
	@Test
	public void pictureThatFailsToLoadKeepsButtonsDisabled() throws Exception {
		// diff names a file the pack lacks, so the image loader logs onLoadingFailed.
		// imagesLoadedCount never reaches 2, the runner stays in loading, and the buttons stay
		// disabled.
		customPack( "", "missing.png" );
		activity = launch();
		waitFor( () -> ShadowLog.getLogsForTag("ftdiaa4 varr:").stream().anyMatch( log -> log.msg.startsWith("onLoadingFailed") ) );
		assertFalse( activity.skipButton.isEnabled() || activity.hintButton.isEnabled() || activity.zoomButton.isEnabled() );
	}
	
	@Test
	public void tapJustInsideZoneFindsAndJustOutsideMisses() throws Exception {
		play(0);
		// Half a unit either side of the zone's edge: findDifference accepts a distance up to and
		// including r.
		tap( activity.bgView, 130.5f, 80 );
		waitFor( () -> sounds().wasResourcePlayed(R.raw.down) );
		assertEquals( "0 / 3", text(activity.foundCountView) );
		tap( activity.bgView, 129.5f, 80 );
		waitForCount("1 / 3");
	}
	
	@Test
	public void leaveStopsRunnerReturnStartsNewOneBackExits() throws Exception {
		play(0);
		Thread first = runner().thread;
		// Pause and stop must end the runner's thread within a second. Restart and resume start a
		// new runner whose thread is alive.
		StartGame.controller.pause().stop();
		first.join(1000);
		assertFalse( first.isAlive() );
		StartGame.controller.restart().resume();
		assertTrue( runner().thread.isAlive() );
		tap( activity.bgView, 100, 80 );
		waitForCount("1 / 3");
		// Back calls exitGame, which is expected to finish the activity and stop the runner.
		activity.onBackPressed();
		assertTrue( activity.isFinishing() );
		assertFalse( runner().running );
	}
}
