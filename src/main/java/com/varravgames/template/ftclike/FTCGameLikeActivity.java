package com.varravgames.template.ftclike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.twozgames.template.TemplateApplication;
import com.varravgames.template.R;
import com.varravgames.template.levelpack.storage.Round;

import addon.GameAddon;

import game.GameRound;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of a find-the-differences game screen: sets the content, the scales from level coordinates
 * to screen pixels, starts the first open round and offers the dialogs that the games share.
 */
public abstract class FTCGameLikeActivity extends Activity implements View.OnClickListener, ImageLoadingListener {
	
	/**
	 * A tap in level coordinates, those of the level items and their zones.
	 */
	public static class TapPoint {
		public float x;
		public float y;
		
		public TapPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
	
	public GameRound currentRound;
	public View gameView;
	public TextView authorTextView;
	public View authorLinkButton;
	public View extraButton;
	public ImageLoader imageLoader;
	public DisplayImageOptions displayOptions;
	public volatile int imagesLoadedCount;
	public SoundPool soundPool;
	public int upSoundId;
	public int downSoundId;
	public volatile boolean upSoundLoaded;
	public volatile boolean downSoundLoaded;
	public float widthScale;
	public float heightScale;
	// taps waiting for the scene runner
	public final Queue<TapPoint> tapPoints = new ConcurrentLinkedQueue<TapPoint>();
	
	public abstract TemplateApplication getApp();
	
	public abstract void startRound(int actualIdx, GameRound round, boolean inBuyProgressDialogMode);
	
	public abstract void setGameContentView();
	
	public abstract void initGameView(ViewGroup mainViewForGame);
	
	public abstract float getScaleLimit();
	
	public abstract int getBaseWidth();
	
	public abstract int getBaseHeight();
	
	public abstract int getContinueButtonDelay();
	
	public abstract GameAddon createAddon();
	
	public abstract void exitGame();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGameContentView();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		widthScale = Math.min( (float) metrics.widthPixels / getBaseWidth(), getScaleLimit() );
		heightScale = Math.min( (float) metrics.heightPixels / getBaseHeight(), getScaleLimit() );
		
		authorTextView = findViewById(R.id.author_text);
		authorLinkButton = findViewById(R.id.btnAuthorLink);
		extraButton = findViewById(R.id.btnExtra);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().build();
		
		initGameView( findViewById(R.id.game_container) );
		startNextRound();
	}
	
	/**
	 * Starts the first round of the active pack that is not finished or skipped. When none is left,
	 * shows what is coming instead.
	 */
	public void startNextRound() {
		for ( Round round : getApp().getActivePack().getRounds() ) {
			if ( !round.isFinishedOrSkipped() ) {
				currentRound = round;
				startRound( round.getIdx(), round, false );
				return;
			}
		}
		manageComingSoon();
	}
	
	public void manageComingSoon() {
		findViewById(R.id.coming_soon_layout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the Continue button after getContinueButtonDelay() ms; it starts the next round.
	 */
	public void onGameFinished() {
		extraButton.postDelayed( new Runnable() {
			@Override
			public void run() {
				extraButton.setVisibility(View.VISIBLE);
				extraButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startNextRound();
					}
				});
			}
		}, getContinueButtonDelay() );
	}
	
	@Override
	public void onBackPressed() {
		exitGame();
	}
	
	public Bitmap loadScaledBitmap(int resId, float sx, float sy) {
		Bitmap bitmap = BitmapFactory.decodeResource( getResources(), resId );
		return Bitmap.createScaledBitmap( bitmap, Math.round( bitmap.getWidth() * sx ), Math.round( bitmap.getHeight() * sy ), true );
	}
	
	/**
	 * Offers action for price coins. Yes runs it in the full version, or when the coins afford it
	 * (then they are spent); otherwise it tells that the coins are not enough.
	 */
	public void offerHint(final int price, String title, String offer, final Runnable action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( title );
		builder.setMessage( offer + " (" + price + ")" );
		builder.setNegativeButton( getString(R.string.no), null );
		builder.setPositiveButton( getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( getApp().isFullVersion() ) {
					action.run();
				} else if ( TemplateApplication.coins.canAfford(price) ) {
					TemplateApplication.coins.spend(price);
					action.run();
				} else {
					Toast.makeText( FTCGameLikeActivity.this, R.string.not_enough_coins, Toast.LENGTH_SHORT ).show();
				}
			}
		});
		builder.show();
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.e("ftdiaa4 varr:", "onLoadingFailed s: " + imageUri + " reason: " + failReason.getType());
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
