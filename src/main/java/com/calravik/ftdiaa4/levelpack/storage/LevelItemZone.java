package com.calravik.ftdiaa4.levelpack.storage;

/**
 * A circle in level coordinates: a tap within r of (x, y) finds its item.
 */
public class LevelItemZone {
	
	private float x;
	private float y;
	private float r;
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getR() {
		return r;
	}
}
