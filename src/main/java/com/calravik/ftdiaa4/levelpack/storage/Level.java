/*
 * Gson fills a level from one entry of pack.json's levels list.
 */
package com.calravik.ftdiaa4.levelpack.storage;

import java.util.List;

/**
 * One level: the background picture, its difference layer, the author and the differences.
 */
public class Level {
	
	private String bg;
	private String diff;
	private String author;
	private String authorLink;
	private List<LevelItem> items;
	
	public String getBg() {
		return bg;
	}
	
	public String getDiff() {
		return diff;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getAuthorLink() {
		return authorLink;
	}
	
	public List<LevelItem> getItems() {
		return items;
	}
	
	/**
	 * Counts the items whose found flag is set. Gson skips those transient flags, so they stay
	 * false until init sets them.
	 */
	public int getFoundCount() {
		int count = 0;
		for ( LevelItem item : items ) {
			if ( item.isFound() ) count++;
		}
		return count;
	}
}
