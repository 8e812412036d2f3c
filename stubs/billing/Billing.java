package billing;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store: nothing is bought unless a test's own call marks it, and every purchase
 * answers unpaid.
 */
public class Billing {
	
	private static final Set<String> purchased = new HashSet<String>();
	public static String lastPurchaseRequest;
	
	public static boolean isPurchased(String sku) {
		return purchased.contains(sku);
	}
	
	// for tests only
	public static void setPurchased(String sku, boolean bought) {
		if ( bought ) purchased.add(sku); else purchased.remove(sku);
	}
	
	public static boolean purchase(Activity activity, String sku) {
		lastPurchaseRequest = sku;
		Log.d( "Billing", "purchase " + sku + ": unpaid" );
		return false;
	}
}
