package com.calravik.ftdiaa4;

import android.view.View;
import android.view.ViewGroup;

import com.calravik.ftdiaa4.levelpack.storage.Level;
import com.calravik.ftdiaa4.levelpack.storage.LevelItem;
import com.calravik.ftdiaa4.levelpack.storage.LevelItemZone;
import com.calravik.ftdiaa4.levelpack.storage.LevelSD;
import com.varravgames.template.ftclike.FTCGameLikeActivity;
import com.varravgames.template.levelpack.storage.Round;

import java.util.List;

/**
 * The game's loop, on its own thread, every 50 ms while running: once both pictures of a round
 * have loaded it starts play (message 1 restores the marks), then turns queued taps into found
 * differences, and counts the hint's phase down.
 */
public class SceneRunner implements Runnable {
	
	public volatile boolean running;
	public Thread thread;
	// ticks left to show the hint area
	public volatile int phase;
	public volatile Scene.State state = Scene.State.SCENE_STATE_LOADING;
	
	private final FTDActivity activity;
	
	public SceneRunner(FTDActivity activity, FindTheChangesView scene) {
		this.activity = activity;
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public void changeState(Scene.State state) {
		this.state = state;
	}
	
	@Override
	public void run() {
		while ( running ) {
			if ( state == Scene.State.SCENE_STATE_LOADING ) {
				if ( activity.imagesLoadedCount >= 2 ) {
					state = Scene.State.SCENE_STATE_PLAYING;
					activity.messageHandler.sendEmptyMessage(1);
				}
			} else {
				FTCGameLikeActivity.TapPoint tap;
				while ( ( tap = activity.tapPoints.poll() ) != null ) {
					findDifference(tap);
				}
			}
			
			if ( phase > 0 ) {
				phase--;
				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						activity.hintArea.setVisibility(View.VISIBLE);
					}
				});
			} else {
				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						activity.hideHintArea();
					}
				});
			}
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	/**
	 * The first unfound item with a zone around the tap is found; a tap that finds nothing plays
	 * the down sound.
	 */
	private void findDifference(FTCGameLikeActivity.TapPoint tap) {
		final Round round = (Round) activity.currentRound;
		final Level level = (Level) round.getLevel();
		List<LevelItem> items = level.getItems();
		
		for ( int i = 0; i < items.size(); i++ ) {
			final LevelItem item = items.get(i);
			if ( item.isFound() ) continue;
			
			for ( LevelItemZone zone : item.getZones() ) {
				if ( FTDActivity.distanceTo( tap, zone ) <= zone.getR() ) {
					((LevelSD) round.getLevelSD()).setDifferenceFound(i);
					item.init( i, true );
					final int foundCount = level.getFoundCount();
					if ( activity.upSoundLoaded ) {
						activity.soundPool.play( activity.upSoundId, 1f, 1f, 0, 0, 1f );
					}
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							activity.addMark( (ViewGroup) activity.bgView.getParent(), (ViewGroup) activity.bgView2.getParent(), item );
							activity.alignMarks();
							activity.foundCountView.setText( String.format( activity.getString(R.string.bottom_bar_text),
									foundCount, level.getItems().size() ) );
							if ( foundCount == level.getItems().size() ) {
								round.setFinishedOrSkipped();
								activity.onGameFinished();
							}
						}
					});
					return;
				}
			}
		}
		if ( activity.downSoundLoaded ) {
			activity.soundPool.play( activity.downSoundId, 1f, 1f, 0, 0, 1f );
		}
	}
}
