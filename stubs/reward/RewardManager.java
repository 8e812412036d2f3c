package reward;

/**
 * Stand-in for the ad network's reward manager.
 */
public interface RewardManager {
}
