package com.twozgames.template;

import android.content.SharedPreferences;

/**
 * The player's coins, kept in prefs. A new player starts with 100.
 */
public class Coins {
	
	private final SharedPreferences prefs;
	
	public Coins(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	public boolean canAfford(int price) {
		return getBalance() >= price;
	}
	
	public void spend(int price) {
		prefs.edit().putInt( "coins", getBalance() - price ).commit();
	}
	
	private int getBalance() {
		return prefs.getInt( "coins", 100 );
	}
}
