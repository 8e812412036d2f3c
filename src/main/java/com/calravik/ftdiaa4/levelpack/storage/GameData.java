/*
 * Gson fills these fields from pack.json by name, so renaming a field changes which JSON key it
 * reads. A key absent from the file leaves the default 0, false or null.
 */
package com.calravik.ftdiaa4.levelpack.storage;

import java.util.Date;
import java.util.List;

/**
 * A level pack as pack.json gives it.
 */
public class GameData {
	
	// ms before Continue shows
	private int contBttnDelay;
	private boolean initial;
	private Date expectedUpdateDate;
	private String newVerId;
	private int comingSoonLevels;
	private int comingSoonPacks;
	private List<Level> levels;
	
	public int getContBttnDelay() {
		return contBttnDelay;
	}
	
	public boolean isInitial() {
		return initial;
	}
	
	public Date getExpectedUpdateDate() {
		return expectedUpdateDate;
	}
	
	public String getNewVerId() {
		return newVerId;
	}
	
	public int getComingSoonLevels() {
		return comingSoonLevels;
	}
	
	public int getComingSoonPacks() {
		return comingSoonPacks;
	}
	
	public List<Level> getLevels() {
		return levels;
	}
}
