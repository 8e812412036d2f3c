package ads;

import android.util.Log;

import reward.RewardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network's reward manager: it records and logs each reward to wait for, and
 * never grants one.
 */
public class AdRewardManager implements RewardManager {
	
	public final List<String> awaited = new ArrayList<String>();
	
	public void waitForReward(String id, int amount, Object listener, int where) {
		awaited.add(id);
		Log.d( "AdRewardManager", "wait for reward " + id + " amount " + amount + " where " + where );
	}
}
