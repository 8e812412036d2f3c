package com.varravgames.template.levelpack.storage;

import java.util.List;

/**
 * A level pack: its game data and its rounds in order.
 */
public class LevelPack<D> {
	
	private final D gameData;
	private final List<Round> rounds;
	
	public LevelPack(D gameData, List<Round> rounds) {
		this.gameData = gameData;
		this.rounds = rounds;
	}
	
	public D getGameData() {
		return gameData;
	}
	
	public List<Round> getRounds() {
		return rounds;
	}
}
