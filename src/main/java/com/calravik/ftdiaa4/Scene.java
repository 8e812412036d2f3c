/*
 * The two states of the game's scene: waiting for both pictures, then play.
 */
package com.calravik.ftdiaa4;

public class Scene {
	
	public enum State {
		SCENE_STATE_LOADING,
		SCENE_STATE_PLAYING
	}
}
