package ads;

import reward.RewardManager;

/**
 * Stand-in for the ad network: it shows no ads, and hands on the reward manager.
 */
public class AdManager {
	
	private final AdRewardManager rewardManager = new AdRewardManager();
	
	public RewardManager getRewardManager() {
		return rewardManager;
	}
}
