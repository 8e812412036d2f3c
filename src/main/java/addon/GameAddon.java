package addon;

/**
 * Something a game adds to its screen; none so far.
 */
public interface GameAddon {
}
