/*
 * Base application that builds the shared state at startup: the "template" prefs file, the static
 * coins object over it, the ad manager and the image loader. Subclasses must call super.onCreate
 * first, because their own setup reads prefs.
 */
package com.twozgames.template;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.varravgames.template.levelpack.storage.LevelPack;

import ads.AdManager;

import billing.Billing;

public abstract class TemplateApplication extends Application {
	
	public static Coins coins;
	public SharedPreferences prefs;
	public AdManager adManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences( "template", MODE_PRIVATE );
		coins = new Coins(prefs);
		adManager = new AdManager();
		ImageLoader.getInstance().init( ImageLoaderConfiguration.createDefault(this) );
	}
	
	public abstract LevelPack<?> getActivePack();
	
	public boolean isFullVersion() {
		return Billing.isPurchased("full_version");
	}
	
	/**
	 * The package manager's lookup decides: an unknown id gives false instead of an exception.
	 */
	public boolean isAppInstalled(String id) {
		try {
			getPackageManager().getPackageInfo( id, 0 );
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
