/*
 * Loads the chosen level pack when the app starts and keeps it for the game screens. onCreate
 * reads the pack id and difficulty from prefs, reads pack.json from a folder of that name under
 * the external files folder or else from the assets, and parses it with Gson into GameData. It
 * then wraps each level in a Round whose saved state lives in prefs under "<packId>_<index>". The
 * helpers below derive keys, labels and coming-soon counts from that pack, so onCreate must have
 * run first.
 */
package com.calravik.ftdiaa4;

import com.calravik.ftdiaa4.levelpack.storage.GameData;
import com.calravik.ftdiaa4.levelpack.storage.LevelSD;
import com.google.gson.GsonBuilder;
import com.twozgames.template.TemplateApplication;
import com.varravgames.template.levelpack.storage.LevelPack;
import com.varravgames.template.levelpack.storage.Round;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chosen level pack: a folder of that name in the external files folder (a custom pack),
 * else the one in the assets.
 */
public class FTDApplication extends TemplateApplication {
	
	public String levelPackId;
	public int difficulty;
	public LevelPack<GameData> currentPack;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// "pack1" is used when no pack was chosen, and difficulty starts at 0.
		levelPackId = prefs.getString( "levelPackId", "pack1" );
		difficulty = prefs.getInt( "difficulty", 0 );
		
		File packDir = new File( getExternalFilesDir(null), levelPackId );
		// Only a directory counts as a custom pack, not a plain file of that name; the same flag
		// later gives each Round its folder or null.
		boolean isExternal = packDir.isDirectory();
		try {
			Reader reader = isExternal ? new FileReader( new File( packDir, "pack.json" ) )
					: new InputStreamReader( getAssets().open( levelPackId + "/pack.json" ), "UTF-8" );
			// Dates in pack.json, such as expectedUpdateDate, must be written as year-month-day.
			GameData gameData = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson( reader, GameData.class );
			reader.close();
			
			List<Round> rounds = new ArrayList<Round>();
			for ( int idx = 0; idx < gameData.getLevels().size(); idx++ ) {
				// For example "pack1_0" for the first level. LevelSD adds "_found_<i>" and Round
				// adds "_done" to this key, so changing it loses saved progress.
				String key = levelPackId + "_" + idx;
				rounds.add( new Round( idx, gameData.getLevels().get(idx), new LevelSD( prefs, key ),
						isExternal ? packDir : null, prefs, key ) );
			}
			currentPack = new LevelPack<GameData>( gameData, rounds );
		} catch (IOException e) {
			// Any read failure stops startup, because the game screens need currentPack.
			throw new IllegalStateException( "cannot read level pack " + levelPackId, e );
		}
	}
	
	@Override
	public LevelPack<GameData> getActivePack() {
		return currentPack;
	}
	
	public String getReplayKey(String packId) {
		return "replay_" + packId;
	}
	
	/**
	 * The number in the pack's id: "pack1" gives 1. Throws when the id has none.
	 */
	public int getPackNumber(String packId) {
		// Every non-digit is stripped, so "pack12b3" gives 123.
		return Integer.parseInt( packId.replaceAll( "\\D", "" ) );
	}
	
	public String getPackLabel(String packId) {
		// The pack's number is formatted into the pack_label string resource.
		return getString( R.string.pack_label, getPackNumber(packId) );
	}
	
	public int getComingSoonLevelsCount() {
		// Both counts come straight from pack.json and need currentPack to be set.
		return currentPack.getGameData().getComingSoonLevels();
	}
	
	public int getComingSoonPacksCount() {
		return currentPack.getGameData().getComingSoonPacks();
	}
}
