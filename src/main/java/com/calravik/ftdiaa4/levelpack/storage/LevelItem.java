package com.calravik.ftdiaa4.levelpack.storage;

import java.util.List;

/**
 * One difference: where its mark goes, which mark, and the zones where a tap finds it.
 */
public class LevelItem {
	
	private float x;
	private float y;
	private int markType;
	private List<LevelItemZone> zones;
	// run-time state, set by init
	private transient int index;
	private transient boolean found;
	
	public void init(int index, boolean found) {
		this.index = index;
		this.found = found;
	}
	
	public boolean isFound() {
		return found;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public int getMarkType() {
		return markType;
	}
	
	public List<LevelItemZone> getZones() {
		return zones;
	}
	
	@Override
	public String toString() {
		return "LevelItem " + index + " (" + x + ", " + y + ") found: " + found;
	}
}
