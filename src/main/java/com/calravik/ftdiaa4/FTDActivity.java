/*
 * Runs one round of a two-picture game, using the PhotoView and SoundPool libraries. startRound
 * clears the old marks, hides the pictures and starts loading a background and an items image.
 * onLoadingComplete copies the background into the second view and, once two loads finish,
 * attaches zoom handlers and enables the buttons. A message with what == 1 on MarkHandler rebuilds
 * the marks on both pictures from saved state, and alignMarks positions them. The skip, hint and
 * zoom buttons open dialogs, offer hints and cycle zoom, and timing and hint counts are stored in
 * preferences and logged as bucketed events.
 */
package com.calravik.ftdiaa4;

import stats.StatLogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravik.ftdiaa4.levelpack.storage.GameData;
import com.calravik.ftdiaa4.levelpack.storage.Level;
import com.calravik.ftdiaa4.levelpack.storage.LevelItem;
import com.calravik.ftdiaa4.levelpack.storage.LevelItemZone;
import com.calravik.ftdiaa4.levelpack.storage.LevelSD;
import com.twozgames.template.TemplateApplication;
import com.varravgames.common.Constants;
import com.varravgames.common.locale.LocaleUtils;
import com.varravgames.template.ViewHelper;
import com.varravgames.template.ftclike.FTCGameLikeActivity;
import com.varravgames.template.ftclike.ftdsmi2like.FTDSmi2LikeActivity;
import com.varravgames.template.levelpack.storage.Round;

import addon.GameAddon;

import ads.AdRewardManager;

import game.AuthorButtonClickListener;
import game.AuthorTextClickListener;
import game.GameRound;
import game.NoCoinsCancelListener;
import game.NoCoinsConfirmListener;
import game.PostponeCancelListener;
import game.PostponeConfirmListener;
import game.PostponeFullCancelListener;
import game.PostponeFullConfirmListener;

import reward.RewardManager;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the tap and matrix-change listeners so attachPhotoView can register this activity on
 * every attacher it creates.
 */
public class FTDActivity extends FTDSmi2LikeActivity implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnMatrixChangedListener{
	
	
	public TextView foundCountView;
	public ImageButton hintButton;
	public Button skipButton;
	public ImageButton zoomButton;
	/**
	 * Created in initGameView; its case 1 rebuilds the marks, so it must exist before anything
	 * sends that message.
	 */
	public MarkHandler messageHandler;
	
	
	
	/**
	 * Cache of one scaled bitmap per mark type 0 to 3, filled lazily by addMark and shared by
	 * every mark of that type for the life of the activity.
	 */
	public Bitmap markBitmaps[] = new Bitmap[4];
	
	// pair of level item and image view for mark
	public List<Pair<LevelItem, View>> markViews = new ArrayList<Pair<LevelItem,View>>();
	/**
	 * Mirrors markViews for the second picture; addMark appends to both lists in the same call, so
	 * entries pair up by index. Both lists are guarded by synchronizing on the list itself.
	 */
	public List<Pair<LevelItem, View>> markViewsCopy = new ArrayList<Pair<LevelItem,View>>();
	
	/**
	 * Built on the first hint tap and then kept in the layout; later code only moves it or changes
	 * its visibility.
	 */
	public ImageView hintArea;
    /**
     * Pixel size of the scaled selector bitmap, used to centre the hint over an item by
     * subtracting half of each.
     */
    public int hintAreaWidth;
    public int hintAreaHeight;
	
	/**
	 * Index 0 of markBitmaps, also the fallback for an out-of-range mark type.
	 */
	public static final int NO_MARK = 0;
	
	public long timestamp = 0L;
	
	/**
	 * Does nothing before the first hint tap, when hintArea is still null.
	 */
	public void hideHintArea(){

		if ( hintArea != null ) {
			// Skips the redundant invalidate when the view is already hidden.
			if ( hintArea.getVisibility() != View.INVISIBLE  ){
				hintArea.setVisibility(View.INVISIBLE);
				hintArea.invalidate();
			}
		}
	
	}
	
	/**
	 * Turns the stored total play time into a label by returning the first bucket whose upper
	 * bound is larger. Upper bounds are exclusive, so 60 s gives "1min<X<2min" and 4000 s gives
	 * "1h<X<1.5h"; 18000 s or more gives ">5h".
	 */
	public final String getSpendTimeBucket(){
		
		// Integer division truncates, so 59999 ms counts as 59 s.
		long sec = getApp().prefs.getLong("stat_all_spend_time", 0) / 1000;
		
		if ( sec < 30 ) return "<30sec";
		if ( sec < 60 ) return "30sec<X<1min";
		if ( sec < 120 ) return "1min<X<2min";
		if ( sec < 180 ) return "2min<X<3min";
		if ( sec < 300 ) return "3min<X<5min";
		if ( sec < 420 ) return "5min<X<7min";
		if ( sec < 600 ) return "7min<X<10min";
		if ( sec < 900 ) return "10min<X<15min";
		if ( sec < 1200 ) return "15min<X<20min";
		if ( sec < 1800 ) return "20min<X<30min";
		if ( sec < 2700 ) return "30min<X<45min";
		if ( sec < 3600 ) return "45min<X<1h";
		if ( sec < 5400 ) return "1h<X<1.5h";
		if ( sec < 7200 ) return "1.5h<X<2h";
		if ( sec < 10800 ) return "2h<X<3h";
		if ( sec < 18000 ) return "3h<X<5h";
		
		return ">5h";
	}
	
	/**
	 * Uses the same exclusive-upper-bound scheme as getSpendTimeBucket, so exactly 30 s gives
	 * "30sec<X<1min" and 1800 s or more gives ">30min".
	 */
	public final String getSearchTimeBucket(){
		
		// Only meaningful after startRound has set roundStartMillis for a timed round. For
		// example, 95 s elapsed gives "1.5min<X<2min".
		long sec = (System.currentTimeMillis() - roundStartMillis) / 1000;
		
		if ( sec < 10 ) return "<10sec";
		if ( sec < 30 ) return "10sec<X<30sec";
		if ( sec < 60 ) return "30sec<X<1min";
		if ( sec < 90 ) return "1min<X<1.5min";
		if ( sec < 120 ) return "1.5min<X<2min";
		if ( sec < 180 ) return "2min<X<3min";
		if ( sec < 240 ) return "3min<X<4min";
		if ( sec < 300 ) return "4min<X<5min";
		if ( sec < 420 ) return "5min<X<7min";
		if ( sec < 600 ) return "7min<X<10min";
		if ( sec < 900 ) return "10min<X<15min";
		if ( sec < 1200 ) return "15min<X<20min";
		if ( sec < 1800 ) return "20min<X<30min";
	
		return ">30min";
	}
	
	/**
	 * Adds used hints to the stored statistic
	 * @param increment
	 */
	public final void addSpentHints(int increment) {
		// A zero or negative count skips the preferences write, so a skip with no hints used
		// writes nothing here.
		if (increment > 0) {
			// Read, add and write back on a single preferences counter.
			int spendHint = getApp().prefs.getInt("stat_all_spend_hints", 0);
			spendHint += increment;
			getApp().prefs.edit().putInt("stat_all_spend_hints", spendHint).commit();
		}
	}
	/**
	 * Adds spent time to the stored statistic
	 * @param millis
	 */
	public final void addSpentTime(long millis) {
		// Adds unconditionally, so a zero delta still writes. The total feeds getSpendTimeBucket.
		long spendMillis = getApp().prefs.getLong("stat_all_spend_time", 0);
		spendMillis += millis;
		// commit writes synchronously, so a later getSpendTimeBucket call on the skip path already
		// sees this round's time.
		getApp().prefs.edit().putLong("stat_all_spend_time", spendMillis).commit();
	}
	
	
	/** Statistic */
	public boolean timedRound;
	/**
	 * Set only when a round is timed; getSearchTimeBucket measures from it.
	 */
	public long roundStartMillis;
	/**
	 * Reset in startRound for timed rounds and incremented by the hint runnable only while
	 * timedRound is true.
	 */
	public int hintsUsed;
	/**
	 * True when preferences hold a replay key for the current pack. Replays are never timed and it
	 * is logged with win events.
	 */
	public boolean isReplay;
	
	/**
	 * Narrows the application type so the pack, prefs and ad members below can be reached.
	 */
	@Override
	public FTDApplication getApp() {
		return (FTDApplication)getApplication();
	}
	
	/**
	 * Resets per-round statistics, removes the old marks, hides the three pictures and starts
	 * loading the new ones. The scene is put into loading state unless a buy progress dialog is
	 * showing, and the author text and link controls are reset.
	 */
	@Override
	public void startRound(int actualIdx,
			GameRound round, boolean inBuyProgressDialogMode) {
        // Assumes every GameRound passed here is a Round.
        Round realRound = (Round) round;
    	// flag that current round is timed
    	timedRound = false;
    	// Only rounds from pack numbers up to 3 outside replay are timed: pack 2 without replay is
    	// timed, pack 4 is not. If any call throws, the exception is swallowed and timedRound
    	// stays false.
    	try {
    		isReplay = getApp().prefs.contains( getApp().getReplayKey( getApp().levelPackId ) );
    		boolean mustCountStat = getApp().getPackNumber( getApp().levelPackId ) <= 3
    				&& !isReplay; // not count stat if replay is active
			if( mustCountStat ){
    			timedRound = true;
    			roundStartMillis = System.currentTimeMillis();
    			hintsUsed = 0;
    		}
		} catch (Exception e) {}
    	// Set for every round, timed or not, so onGameFinished can log the win.
    	statsPending = true;
		// Reset so onLoadingComplete waits for both new images before attaching zoom handlers.
		imagesLoadedCount = 0;
		
		// addMark put the marks into the parents of bgView and bgView2, so removal must use those
		// same containers.
		ViewGroup vg = (ViewGroup)bgView.getParent();
		// remove old mark views
		synchronized ( markViews ) {
			// Null entries are skipped rather than removed one by one; clear drops them
			// afterwards.
			for( Pair<LevelItem, View> p: markViews ){
				if ( p != null )
				vg.removeView( p.second );

			}
			markViews.clear();
		}
		
		// Same cleanup for the second picture's marks, under that list's own lock.
		vg = (ViewGroup)bgView2.getParent();
		// remove old mark views copy
		synchronized ( markViewsCopy ) {
			for( Pair<LevelItem, View> p: markViewsCopy ){
				if ( p != null )
				vg.removeView( p.second );

			}
			markViewsCopy.clear();
		}
		
		
		// Kept hidden until onLoadingComplete has both images and makes them visible.
		bgView.setVisibility(View.INVISIBLE);
		bgView2.setVisibility(View.INVISIBLE);
		itemsView.setVisibility(View.INVISIBLE);
		
		// The pack id also serves as the asset subfolder for built-in packs.
		final String roundFilesPath = getApp().levelPackId;
		final boolean isCustom = realRound.isExternal();
		// assets://folder/file - assets
		// file:// + path - external files
		
		final String bgFileName = !isCustom ? 
				"assets://" + ((roundFilesPath == null) ? "" : (roundFilesPath + '/')) + ((Level)realRound.getLevel()).getBg() :
				"file://" + realRound.getLevelPackDir().getPath() + File.separator + ((Level)realRound.getLevel()).getBg(); 
		
		// Same URI scheme as the background, built from the level's getDiff() name.
		final String itemsFileName = !isCustom ?
				"assets://" + ((roundFilesPath == null) ? "" : (roundFilesPath + '/')) + ((Level)realRound.getLevel()).getDiff() :
				"file://" + realRound.getLevelPackDir().getPath() + File.separator + ((Level)realRound.getLevel()).getDiff();
		
		// =========================== LOADING IMAGES
		imageLoader.displayImage( bgFileName, bgView, displayOptions, this );
		// Both loads report to this activity, and each completion increments imagesLoadedCount.
		// bgView2 is not loaded here; it gets the background bitmap in onLoadingComplete.
		imageLoader.displayImage( itemsFileName, itemsView, displayOptions, this );
		
		if ( !inBuyProgressDialogMode ) {
			((SceneRunner)findChangesView.runner).changeState(Scene.State.SCENE_STATE_LOADING);
		}
		
		// copyright changes
		final String authorName = ((Level)realRound.getLevel()).getAuthor();
    	// Name and link are read separately because each controls a different widget.
    	final String authorLink = ((Level)realRound.getLevel()).getAuthorLink();
    	
    	// Text and listener are cleared first so the previous level's author does not carry over.
    	// A link without a name leaves the text empty while the button below still shows.
    	if ( authorTextView != null ) {
    		authorTextView.setText("");
    		authorTextView.setOnClickListener(null);
			if ( authorName != null) {
	    		authorTextView.setText( "(C) " + authorName );
				if ( authorLink != null ) {
	    			authorTextView.setOnClickListener( new AuthorTextClickListener( this, authorName, false, authorLink )  );
				}
			}
    	}
    	// The button is hidden and unhooked by default and shown only when the level has a link,
    	// even if the author name is null.
    	if ( authorLinkButton != null ) {
			authorLinkButton.setOnClickListener(null);
			authorLinkButton.setVisibility(View.INVISIBLE);
			if ( authorLink != null ) {
				authorLinkButton.setVisibility(View.VISIBLE);
				authorLinkButton.setOnClickListener( new AuthorButtonClickListener( this, authorName, false, authorLink )  );
			}
		}

    	// The extra button is hidden and unhooked every round.
    	if ( extraButton != null  ) {
    		extraButton.setOnClickListener(null);
    		extraButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void setGameContentView() {
		setContentView(R.layout.a_simple_game_like_content);
	}
	
	/**
	 * Inflates the game layout, wires the three buttons, loads the two sounds and creates the
	 * image views, the scene object and its runner before adding the layout to the given parent.
	 */
	@Override
	public void initGameView(ViewGroup mainViewForGame)
	{
		// ================ INFLATE LAYOUT
		gameView = getLayoutInflater().inflate(R.layout.layout_testc, null);

		// Created before any mark message can be sent.
		messageHandler = new MarkHandler();
		
		skipButton = gameView.findViewById(R.id.btnSkip);
		hintButton = gameView.findViewById(R.id.btnHint);
		zoomButton = gameView.findViewById(R.id.btnZoom);
		
		skipButton.setOnClickListener(this);
		hintButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		
		// Disabled until onLoadingComplete creates bgAttacher, which the hint and zoom handlers
		// use.
		hintButton.setEnabled( false );
		skipButton.setEnabled( false );
		zoomButton.setEnabled( false );
		
		foundCountView = gameView.findViewById(R.id.found_count);
		
		
		// Hardware volume keys then adjust the music stream that the sound pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// =================== INIT SOUNDPOOL
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// The listener is set before the load calls, so no completion callback is missed; each
		// flag is set when its sample id reports loading.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				
				if ( sampleId == upSoundId  ) {
					upSoundLoaded = true;
				}
				if ( sampleId == downSoundId  ) {
					downSoundLoaded = true;
				}
				
			}
		});
		
		upSoundId = soundPool.load( this, R.raw.up, 1 ); // up
		downSoundId = soundPool.load( this, R.raw.down, 1 ); // moving down 
		
		// =================== INIT IMAGES
		bgView = gameView.findViewById(R.id.photodraweebg);
		bgView2 = gameView.findViewById(R.id.photodraweebg2);
		itemsView = gameView.findViewById(R.id.photodraweeitems);
		
		// The scene object is created here, and its runner is given both this activity and the
		// scene.
		findChangesView = new FindTheChangesView(4);
		Log.d("ftdiaa4 varr:","FindTheChangesView init");
		
		// onStop, onRestart and exitGame later toggle this runner's running flag.
		findChangesView.runner = new SceneRunner(this, findChangesView);
		
		mainViewForGame.addView( gameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public float getScaleLimit() {
		return 3f;
	}
	
	@Override
	public int getBaseWidth() {
		return 480;
	}
	
	@Override
	public int getBaseHeight() {
		return 720;
	}
	
	/**
	 * Read from the active pack's game data on each call, so it follows pack changes.
	 */
	@Override
	public int getContinueButtonDelay() {
		return getApp().getActivePack().getGameData().getContBttnDelay();
	}
	
	/**
	 * No addon is used by this activity.
	 */
	@Override
	public GameAddon createAddon() {
		return null;
	}
	
	/**
	 * Euclidean distance between the tap and the zone point; for example a tap at (3,4) and a zone
	 * at (0,0) gives 5. Both must use the same coordinate space, which is not checked here.
	 */
	public static float distanceTo(FTCGameLikeActivity.TapPoint a, LevelItemZone b)
	{
		// check distance between 2 points
		float dx = ( a.x - b.getX() );
		float dy = ( a.y - b.getY() );
		
		return (float) Math.sqrt(dx*dx + dy*dy);
				
	}
	
	public int allMarksPassedRotTest = 0;
	
	/**
	 * Set by startRound for every round and checked by onGameFinished before it logs win events.
	 */
	public boolean statsPending;

    /**
     * Logs win events only when the round is finished or skipped. Exceptions are swallowed so that
     * logging can never stop super.onGameFinished from running.
     */
    @Override
    public void onGameFinished() {
    	if ( statsPending ) {
    		// can throws
    		try {
    			if ( ((Round)currentRound).isFinishedOrSkipped() ) {
    				StatLogger.logEvent("stat_diff_win_common", new String[]{"diff"}, new String[]{""+ getApp().difficulty});
    				StatLogger.logEvent("stat_diff_win_" + getApp().difficulty, new String[]{"isReplay"}, new String[]{""+ isReplay});
    			}
    		} catch (Exception e) {
			}
    		
    	}
    	super.onGameFinished();
    }
    
    /**
     * Clears the runner's running flag before finish so the scene loop sees the stop request.
     */
    @Override
    public void exitGame() {
    	if ( findChangesView != null ) {
    		SceneRunner runner = (SceneRunner) findChangesView.runner;
    		if ( runner != null ) {
    			runner.running = false;
    		}
    	}
    	finish();
    }
	
	
	/**
	 * Dispatches on the view id: skip opens a postpone dialog, hint offers a hint area, and zoom
	 * cycles the picture scale.
	 */
	@Override
	public void onClick( View v ) {

		Log.d( "ftdiaa4 varr:","Game onClick view:" + v );
		
  // SKIP ========================================================================================
   
		if (v.getId() == R.id.btnSkip ) {
   	   
   		final String title = getString(R.string.postpone_level_title);
 	    
 	    // Handed to the confirm listeners below. It hides the hint, resets the runner phase and,
 	    // for timed rounds, stores the time and hints spent, then logs skip events.
 	    final Runnable postponeRunnable = new Runnable() {
 			@Override
				public void run() {
					
 				hideHintArea();
 				
 				((SceneRunner)findChangesView.runner).phase = 0;
				// stat
 				
 				if (timedRound) {
 					// can throws
 					try {
 						// Time is stored before logging, so the completion event's spend-time
 						// bucket includes this round.
 						addSpentTime(System.currentTimeMillis() - roundStartMillis);
 						addSpentHints(hintsUsed);
 						
 					} catch (Exception e) {}
					// can throws
 					try {
 					// Kept in a separate try so a storage failure does not stop the events from
 					// being logged. The found count is read at the moment of skipping.
 					StatLogger.logEvent("stat_gp_skip_common", 
 							new String[]{ "skip_with_found", "skip_w_time", "skip_w_hints" }, 
 							new String[]{ ""+ ((Level)((Round)currentRound).getLevel()).getFoundCount(),
 							getSearchTimeBucket(),
 							""+ hintsUsed });
 					StatLogger.logEvent("stat_gp_"+ getApp().levelPackId, 
 							new String[]{ "skip_with_found", "skip_with_time", "skip_with_hints" }, 
 							new String[]{ ""+ ((Level)((Round)currentRound).getLevel()).getFoundCount(), 
 							getSearchTimeBucket(),
 							""+ hintsUsed});
 					// on last level
 					if( ((Round)currentRound).getIdx() == 9 ){
 					// Logged only when the round index is 9, using the totals that already include
 					// this round.
 					StatLogger.logEvent("stat_gp_"+ getApp().levelPackId+"_complete", 
 							new String[]{ "spend_time", "spend_hints" }, 
 							new String[]{ getSpendTimeBucket(),
 							""+ getApp().prefs.getInt("stat_all_spend_hints", 0)});
 					}    					
 					} catch (Exception e) {}
 				}
 				
 			}
 		};
   		// =================== IF FREE VER
   	    if( !getApp().isFullVersion() ) {
   	    
   	    		// Only the free version checks coins; the full version gets its own dialog with
   	    		// separate listeners and no coin check.
   	    		if( !TemplateApplication.coins.canAfford( 0 ) ) {
   	   	    		// =========================== IF NOT ENOUGH MONEY	
   	   	    	    // prepare builder
   	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	    		
   	    			// initialize dialog
   	    		 	builder.setTitle(getString(com.varravgames.template.R.string.not_enough_coins));
   	    		 	builder.setMessage(getString(com.varravgames.template.R.string.you_do_not_have_enough_coins_for_skip_level));
   	    	
   	    		 	builder.setNegativeButton(getString(com.varravgames.template.R.string.no), new NoCoinsCancelListener(this));
   	    		 	builder.setPositiveButton(getString(com.varravgames.template.R.string.yes), new NoCoinsConfirmListener(this));
   	    			
   	    		 	builder.show();

   	    		} else {
   	    		// ===================== IF ENOUGH MONEY	
   	    		
   	    		 // prepare builder
   		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		    	
   		    	// initialize dialog
   		    	builder.setTitle( title  );
   		    	builder.setMessage(getString(com.varravgames.template.R.string.do_you_really_want_to_postpone_level));
   		    	
   		    	builder.setNegativeButton(getString(com.varravgames.template.R.string.no), new PostponeCancelListener(this));
   		    	// The confirm listener receives the runnable, so statistics are handled only on
   		    	// that path, not on cancel.
   		    	builder.setPositiveButton(getString(com.varravgames.template.R.string.yes), new PostponeConfirmListener(this, 0, postponeRunnable));
   		    	
   		    	builder.show();
   		    	
   	    		
   	    	}
   	    	
   	    } else {                 // If fullversion
   	        
            // prepare skip dialog
   	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	    	
   	    	builder.setTitle( title  );
   	    	
   		    builder.setMessage(getString(com.varravgames.template.R.string.do_you_really_want_to_postpone_level_fv));

   		    builder.setNegativeButton(getString(com.varravgames.template.R.string.no), new PostponeFullCancelListener(this));
   		    // The full-version confirm listener gets the same runnable, so statistics are kept
   		    // identically in both versions.
   		    builder.setPositiveButton(getString(com.varravgames.template.R.string.yes), new PostponeFullConfirmListener(this, postponeRunnable));
   		    
   	    	builder.show();
   	    	
   	    
   	    }	
   	    
   		
		} 
// HINT
		
		else if  (v.getId() == R.id.btnHint ) {
			
				// Created once and sized by the average of the two scale factors, then added to
				// the same container as the marks; later taps reuse it.
				if ( hintArea == null ) {
			    	hintArea = new ImageView(this);
			    	
			    	// For example, widthScale 1.5 and heightScale 2.5 give a size factor of 2.0.
			    	float avSize = (heightScale+widthScale)/2;
			    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			    			RelativeLayout.LayoutParams.WRAP_CONTENT );
			        hintArea.setScaleType(ImageView.ScaleType.MATRIX);
			        Bitmap icon = loadScaledBitmap( R.drawable.selecter, avSize, avSize);
			        // The actual bitmap size is stored for centring, since it depends on the
			        // scaling.
			        hintAreaWidth = icon.getWidth();
			        hintAreaHeight = icon.getHeight();
			        hintArea.setImageBitmap( icon );
			        
			        ViewGroup vg = (ViewGroup)bgView.getParent();
			        vg.addView(hintArea, params);
			        
				}
			
			// Collects the unfound items into a new local list, so shuffling it leaves the level's
			// own item order unchanged.
			List<LevelItem> items = new ArrayList<LevelItem>();
			for( LevelItem item : ((Level)((Round)currentRound).getLevel()).getItems() ) {
				if( !item.isFound() ) items.add(item);
			}
			
			// When every item is found the tap does nothing and offerHint is not called.
			if( !items.isEmpty() ) {
				
				
				// select random
				
					if( hintArea != null ) {
				
						// Shuffling and then taking the first element picks one unfound item at
						// random.
						Collections.shuffle(items);
						final LevelItem hintItem = items.get(0);
						
		    		    // The runnable given to offerHint positions the hint area and counts the
		    		    // hint.
		    		    offerHint(40, 
		    		    		getString(R.string.hint), 
		    		    		"Show Area",
		    		    		
							new Runnable() {
								
								@Override
								public void run() {
									
									// Zoom is reset to 1 first, because the margins below use only
									// the base scale factors and not the zoomed display rect that
									// alignMarks uses.
									if ( bgAttacher.getScale() > 1f )
										bgAttacher.setScale(1f, true);

									RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) hintArea.getLayoutParams();
									
										// For example, item x 100, widthScale 1.5 and
										// hintAreaWidth 60 give leftMargin 150 - 30 = 120.
										l.leftMargin = (int) ( hintItem.getX() * widthScale ) - hintAreaWidth / 2;
										l.topMargin = (int) ( hintItem.getY() * heightScale ) - hintAreaHeight / 2;	
								
										hintArea.setLayoutParams(l);
										((SceneRunner)findChangesView.runner).phase = 80;
										
										// Hints are counted only in timed rounds, matching what
										// the skip path stores.
										if (timedRound) {
											hintsUsed++;
										}
								}
							});
		    		    
					}
				}
				
			
		} 
// ZOOM	
			else if  (v.getId() == R.id.btnZoom ) {
				// Cycles the zoom 1 → 1.8 → 2.6 → 1, using the medium and maximum levels set in
				// attachPhotoView. A pinched scale of 1.2 jumps to 1.8, 2.0 jumps to 2.6, and 2.6
				// or more goes back to 1.
				if (bgAttacher.getScale() < 1.8f) {
	                bgAttacher.setScale(1.8f, true);
	            } else {
	            	if (bgAttacher.getScale() < 2.6f) {
	                    bgAttacher.setScale(2.6f, true);
	                } else
	                    bgAttacher.setScale(1f, true);
	            }
				
		} 
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A new Thread is made on each restart because a Java thread cannot be started twice. running
	 * is set before start so the loop sees it from its first pass.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		
		if ( findChangesView != null ) {
			SceneRunner runner = (SceneRunner) findChangesView.runner;
			if ( runner != null ) {
				runner.running = true;
				runner.thread = new Thread(runner);
				runner.thread.start();
			}
		}
	}

	@Override
	public void onStart() {
		Log.d("ftdiaa4 varr:","FTDActivity onStart");
		
		super.onStart();
	}
	
	/**
	 * Only the flag is cleared here; onRestart replaces the thread object.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if ( findChangesView != null ) {
			SceneRunner runner = (SceneRunner) findChangesView.runner;
			if ( runner != null ) {
				runner.running = false;
			}
		}
	} 
	
	/**
	 * Shows the coming-soon counts and expected update date when game data exists and is not
	 * initial or has a date; otherwise it hides that layout. The new-version controls are hidden
	 * unless the new version's id is set and that app is not installed.
	 */
	@Override
	public void manageComingSoon() {
		super.manageComingSoon();
		
		TextView levelsCountView = findViewById(R.id.soon_levels_count);
		TextView packsCountView = findViewById(R.id.soon_packs_count);
		TextView updateDateView = findViewById(R.id.update_date);
		View newVerIcon = findViewById(R.id.new_ver_icon);
		View newVerButton = findViewById(R.id.btnNewVer);
		
		GameData gameData = getApp().currentPack.getGameData();
		
		// A null gameData takes the else branch and hides the whole coming-soon layout.
		if ( gameData != null && ( !gameData.isInitial() || gameData.getExpectedUpdateDate() != null ) ) {
			levelsCountView.setText( "" + getApp().getComingSoonLevelsCount() );
			packsCountView.setText( "" + getApp().getComingSoonPacksCount() );
			updateDateView.setText( LocaleUtils.localize( LocaleUtils.getSystemLocale( getApp(), true ),
					gameData.getExpectedUpdateDate(), getString(R.string.expected_update_date) ) );
			
			final String newVerId = gameData.getNewVerId();
			
			// Here the button only gets a listener; its visibility stays as the layout set it.
			if ( newVerId != null && !getApp().isAppInstalled(newVerId) ) {
				if ( newVerButton != null ) {
					newVerButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Separate try blocks let the store page open even when registering
							// the reward wait fails.
							try {
								RewardManager rewardManager = getApp().adManager.getRewardManager();
								((AdRewardManager) rewardManager).waitForReward( newVerId, 0, null,
										Constants.AD_WHERE.NEW_VER_NOTICE.getId() );
							} catch (Exception e) {
								Log.e("ftdiaa4 varr:", "FTDActivity manageCommingSoon cannot waitForReward newVerId:"
										+ newVerId + " e: " + e);
							}
							try {
								// A missing store app makes startActivity throw, which the catch
								// below logs.
								startActivity( new Intent( Intent.ACTION_VIEW,
										Uri.parse( "market://details?id=" + newVerId ) ) );
							} catch (Exception e) {
								Log.e("ftdiaa4 varr:", "FTDActivity manageCommingSoon cannot startActivity newVerId:"
										+ newVerId + " e: " + e);
							}
						}
					});
				}
			} else {
				if ( newVerIcon != null ) {
					newVerIcon.setVisibility(View.INVISIBLE);
				}
				if ( newVerButton != null ) {
					newVerButton.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			findViewById(R.id.coming_soon_layout).setVisibility(View.INVISIBLE);
			if ( newVerIcon != null ) {
				newVerIcon.setVisibility(View.INVISIBLE);
			}
			if ( newVerButton != null ) {
				newVerButton.setVisibility(View.INVISIBLE);
			}
		}
		
		// The pack label is set in both branches.
		ViewHelper.setPackLabel( findViewById(R.id.pack_label), getApp().getPackLabel( getApp().levelPackId ) );
	}
	
	/**
	 * Moves and resizes every mark on both pictures to follow each attacher's current zoom and
	 * pan. Level coordinates are turned into base view pixels by widthScale and heightScale, then
	 * scaled and offset by the attacher's display rect.
	 */
	public void alignMarks() {
		
		PhotoViewAttacher attacher = bgAttacher;  
		
		// Returns quietly before onLoadingComplete has created the attachers.
		if ( attacher == null ){
			Log.e("ftdiaa4 varr:", "!!!alignMarks mAttacher == null" );
			return;
		}
		
		RectF rect;
		float scale;
		float viewX;
		float viewY;
			
		rect = attacher.getDisplayRect();
		scale = attacher.getScale();
		
		// With no display rect neither list is touched.
		if ( rect == null ) return;
		
		
		ImageView markView;
		int mw,mh;
		float markItemW, markItemH;
		RelativeLayout.LayoutParams p;
		
		synchronized ( markViews ) {
			for( Pair<LevelItem, View> pair : markViews ) {
				if ( pair != null ) {
					LevelItem item = pair.first;
					markView = (ImageView) pair.second;
					
					p = (RelativeLayout.LayoutParams) markView.getLayoutParams();
					
					Drawable d = markView.getDrawable();
					mw = d.getIntrinsicWidth();
					mh = d.getIntrinsicHeight();
					markItemW = mw * scale;
					markItemH = mh * scale;
					
					p.width = (int) markItemW;
					p.height = (int) markItemH;
					
					// Example: item x 200, widthScale 1.5 and mw 40 give viewX 280; at scale 2
					// with rect.left -100, leftMargin is 280 × 2 - 100 = 460. The integer mw / 2
					// drops half a pixel for odd widths.
					viewX =  ( item.getX() * widthScale ) - mw / 2;
					viewY =  ( item.getY() * heightScale ) - mh / 2;

					
					p.leftMargin = (int) ( viewX * scale + rect.left );
					p.topMargin = (int) ( viewY * scale + rect.top );
					
					
					// Scales the drawable from its intrinsic size into the enlarged view, centred,
					// because MATRIX scale type does no fitting by itself.
					Matrix m_mark = markView.getImageMatrix();
					m_mark.setRectToRect(new RectF(0, 0, mw, mh), new RectF(0, 0, markItemW, markItemH), Matrix.ScaleToFit.CENTER);
					
					
					markView.setImageMatrix(m_mark);
					
				}
			}
		}
		
		// The second picture uses its own attacher's scale and rect. If its rect is null, the
		// method returns after aligning the first list but before the layout requests below.
		attacher = bgAttacher2;
		rect = attacher.getDisplayRect();
		scale = attacher.getScale();
		
		if ( rect == null ) return;
		
		synchronized ( markViewsCopy ) {
			for( Pair<LevelItem, View> pair : markViewsCopy ) {
				if ( pair != null ) {
					LevelItem item = pair.first;
					markView = (ImageView) pair.second;
					
					p = (RelativeLayout.LayoutParams) markView.getLayoutParams();
					
					Drawable d = markView.getDrawable();
					mw = d.getIntrinsicWidth();
					mh = d.getIntrinsicHeight();
					markItemW = mw * scale;
					markItemH = mh * scale;
					
					p.width = (int) markItemW;
					p.height = (int) markItemH;
					
					viewX =  ( item.getX() * widthScale ) - mw / 2;
					viewY =  ( item.getY() * heightScale ) - mh / 2;

					p.leftMargin = (int) ( viewX * scale + rect.left );
					p.topMargin = (int) ( viewY * scale + rect.top );
					
					
					Matrix m_mark = markView.getImageMatrix();
					m_mark.setRectToRect(new RectF(0, 0, mw, mh), new RectF(0, 0, markItemW, markItemH), Matrix.ScaleToFit.CENTER);
					
					
					markView.setImageMatrix(m_mark);
				}
			}
		}
		
		((ViewGroup)bgView.getParent()).requestLayout();
		((ViewGroup)bgView.getParent()).invalidate();
		
		((ViewGroup)bgView2.getParent()).requestLayout();
		((ViewGroup)bgView2.getParent()).invalidate();
		
	}
	
	/**
	 * Creates one mark view for each picture container from the bitmap cached for the item's mark
	 * type and records both pairs. The views are left at WRAP_CONTENT with no position, so
	 * alignMarks must run afterwards to place them.
	 */
	public final void addMark( ViewGroup vg1, ViewGroup vg2, LevelItem findItem ) {
		
		int markType = findItem.getMarkType();
		
		// Clamps the type so it always indexes within markBitmaps; a type of 7 or -1 falls back to
		// NO_MARK.
		if ( markType < 0 || markType > markBitmaps.length - 1 ) {
    		Log.e("ftdiaa4 varr:",  "bad markType in getMarkBitmap markType: "+ markType );
    		markType = NO_MARK;
    	}
		
		Bitmap markIcon = null;
		
		// Cache hit: every mark of this type shares the same bitmap.
		if ( markBitmaps[markType] != null ) {
			markIcon = markBitmaps[markType];
		} else {
					
			int img_res = R.drawable.no_mark;
			
			switch (markType) {
	    	case NO_MARK:
				img_res = R.drawable.no_mark;
				break;
	    	case 1:
				img_res = R.drawable.mark1;
				break;
	    	case 2:
				img_res = R.drawable.mark2;
				break;
	    	case 3:
				img_res = R.drawable.mark3;
				break;
	    	default:
				Log.e("ftdiaa4 varr:","unknown markType in getMarkBitmap markType: " + markType);
				break;
			}
			
			// Loaded once per type. A null result leaves the slot empty, so the next call tries to
			// load it again.
			markBitmaps[markType] = loadScaledBitmap( img_res, widthScale, heightScale );
			markIcon = markBitmaps[markType];
			
		}
			
		
		// With no bitmap, neither view is added and the item gets no pair in either list.
		if ( markIcon != null ) {
			// ======== ADD MARK TO DIFFERENCE VIEW 1
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT );
			
			ImageView markView = new ImageView(this);
			markView.setScaleType(ImageView.ScaleType.MATRIX);
			markView.setImageBitmap(markIcon);
			
			vg1.addView( markView, params );
			
			
			
			
			// ======== ADD MARK TO DIFFERENCE VIEW 2
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT );
			
			ImageView markView1 = new ImageView(this);
			markView1.setScaleType(ImageView.ScaleType.MATRIX);
			markView1.setImageBitmap(markIcon);
			// The second view reuses the same bitmap but needs its own ImageView and params, since
			// a view can have only one parent.
			vg2.addView( markView1, params1 );
			
			
			// add item to mark views lists
			synchronized (markViews) {
				// Each list is locked separately, matching the locks used in startRound and
				// alignMarks.
				markViews.add( new Pair<LevelItem, View>(findItem, markView) );
			}
			synchronized (markViewsCopy) {
				markViewsCopy.add( new Pair<LevelItem, View>(findItem, markView1) );
			}
		} else {
			Log.e("ftdiaa4 varr:", "while addMark markIcon== null" + "  " + findItem);
		}
		
	}

	/**
	 * On message 1, syncs every level item with the saved found state and adds marks for found
	 * items. It does not remove existing marks; startRound clears the lists before a round.
	 */
	public final class MarkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// show mark here
			case 1:
				
				final LevelSD levelSD = (LevelSD)((Round)currentRound).getLevelSD();
				int index = 0;
				for( LevelItem item : ((Level)((Round)currentRound).getLevel()).getItems() ) {
					// Saved state is keyed by each item's position in the level's list, so the
					// index follows list order.
					boolean differenceFound = levelSD.isDifferenceFound(index);
					item.init(index, differenceFound );
					if ( differenceFound ) {
						addMark( (ViewGroup)bgView.getParent(), (ViewGroup)bgView2.getParent(), item );
						
				    }
					index++;
				}
				// Called once after all marks are added, because addMark leaves them unpositioned.
				alignMarks();
				
				// The found count fills the first format argument and the total item count the
				// second.
				foundCountView.setText( String.format(getString(R.string.bottom_bar_text), 
						((Level)((Round)currentRound).getLevel()).getFoundCount(),
						((Level)((Round)currentRound).getLevel()).getItems().size()
						) );
				break;
			default:
				break;
			}
		}
	};
	

  	public FindTheChangesView findChangesView;
  // ======================== NEW PhoroView implementation
	public PhotoViewAttacher bgAttacher;
	/**
	 * Separate attacher for the second picture, so it keeps its own scale and display rect.
	 */
	public PhotoViewAttacher bgAttacher2;
	public PhotoViewAttacher itemsAttacher;
	// ====================== images To show
	public ImageView bgView;
	public ImageView bgView2;
	public ImageView itemsView;
	 
	/**
	 * Counts finished loads for this round; when the background finishes, its bitmap is copied
	 * into bgView2 so both pictures show the same image.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
		imagesLoadedCount++;
		
		if ( view == bgView  ) {
			bgView2.setImageBitmap(loadedImage);
		}
		
		Log.d("ftdiaa4 varr:","onLoadingComplete s: " + imageUri + " imagesLoadedCount:" + imagesLoadedCount);
		// ==================== IF VIEW DIFF AND IMAGEBG COMPLETE
		if ( imagesLoadedCount >= 2 ) {
			
			// Reached once both loads of this round are done, because startRound reset the counter
			// to 0.
			Log.e("ftdiaa4 varr:","imageBg: " + bgView + " imageBg2:"+ bgView2 + " imageItems:" + itemsView);
			
			// Both background views are touchable with view tap listeners; the items view gets an
			// attacher without either.
			bgAttacher = attachPhotoView(bgView, true, true);
			bgAttacher2 = attachPhotoView(bgView2, true, true);
			itemsAttacher = attachPhotoView(itemsView, false, false);
				
			Log.e("ftdiaa4 varr:","mAttacher: " + bgAttacher + " mAttacher2:"+ bgAttacher2 + " mAttacherItems:" + itemsAttacher);
			// ============= SHOW IMAGES
			
			bgView.setVisibility(View.VISIBLE);
			bgView2.setVisibility(View.VISIBLE);
			itemsView.setVisibility(View.VISIBLE);
			
			// ================= ENABLE BUTTONS
			
			hintButton.setEnabled( true );
			// Enabled only now, because the hint and zoom handlers need bgAttacher.
			skipButton.setEnabled( true );
			zoomButton.setEnabled( true );
			
		}	
	}
	
	/**
	 * Wraps a view in a PhotoViewAttacher, always registering this activity for photo taps and
	 * using FIT_XY with three zoom levels. Touchable views also report matrix changes to this
	 * activity.
	 */
	public final PhotoViewAttacher attachPhotoView(ImageView view, boolean touchable, boolean withViewTapListener) {
		PhotoViewAttacher attacher = new PhotoViewAttacher(view);
		Log.e("ftdiaa4 varr:", "image: "+ view +" get attacher:"+ attacher);
		attacher.setOnPhotoTapListener(this);
			
			
		attacher.setScaleType( ImageView.ScaleType.FIT_XY );
		// Each setter checks its level against the two others before it is assigned, with values
		// rising 1 < 1.8 < 2.6. Changing the order or the values can make a check fail against the
		// neighbouring values.
		attacher.setMinimumScale(1f);
		attacher.setMediumScale(1.8f);
		attacher.setMaximumScale(2.6f);

		if ( touchable ){
			attacher.setOnMatrixChangeListener(this);
		} else {
			// An untouchable picture loses its touch listener, so the items view does not react to
			// touch.
			view.setOnTouchListener(null);
		}
			           	
		if ( withViewTapListener ) {
			// The registered view tap listener ignores every tap.
			attacher.setOnViewTapListener( new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {}
			});
		}
		return attacher;
	}
	
}
