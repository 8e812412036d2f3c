package game;

/**
 * A round of a game, as the template hands it to startRound.
 */
public interface GameRound {
}
