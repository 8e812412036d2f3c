package com.varravgames.template.levelpack.storage;

import android.content.SharedPreferences;

import game.GameRound;

import java.io.File;

/**
 * One level of a pack with its saved state. Whether it is finished or skipped is kept in prefs
 * under its key.
 */
public class Round implements GameRound {
	
	private final int idx;
	private final Object level;
	private final Object levelSD;
	// null for a pack in the assets
	private final File levelPackDir;
	private final SharedPreferences prefs;
	private final String key;
	
	public Round(int idx, Object level, Object levelSD, File levelPackDir, SharedPreferences prefs, String key) {
		this.idx = idx;
		this.level = level;
		this.levelSD = levelSD;
		this.levelPackDir = levelPackDir;
		this.prefs = prefs;
		this.key = key;
	}
	
	public int getIdx() {
		return idx;
	}
	
	public Object getLevel() {
		return level;
	}
	
	public Object getLevelSD() {
		return levelSD;
	}
	
	public File getLevelPackDir() {
		return levelPackDir;
	}
	
	public boolean isExternal() {
		return levelPackDir != null;
	}
	
	public boolean isFinishedOrSkipped() {
		return prefs.getBoolean( key + "_done", false );
	}
	
	public void setFinishedOrSkipped() {
		prefs.edit().putBoolean( key + "_done", true ).commit();
	}
}
