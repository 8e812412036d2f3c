package com.calravik.ftdiaa4.levelpack.storage;

import android.content.SharedPreferences;

/**
 * The saved state of one level: which differences are found, by index, kept in prefs.
 */
public class LevelSD {
	
	private final SharedPreferences prefs;
	private final String key;
	
	public LevelSD(SharedPreferences prefs, String key) {
		this.prefs = prefs;
		this.key = key;
	}
	
	public boolean isDifferenceFound(int index) {
		return prefs.getBoolean( key + "_found_" + index, false );
	}
	
	public void setDifferenceFound(int index) {
		prefs.edit().putBoolean( key + "_found_" + index, true ).commit();
	}
}
