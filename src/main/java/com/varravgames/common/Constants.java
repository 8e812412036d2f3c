package com.varravgames.common;

public class Constants {
	
	// where an ad or a reward is offered
	public enum AD_WHERE {
		NEW_VER_NOTICE;
		
		public int getId() {
			return ordinal();
		}
	}
}
