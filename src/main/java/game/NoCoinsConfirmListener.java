/*
 * Confirm handler of the no-coins dialog. Each click asks Billing to start buying the "coins" item
 * from the given activity.
 */
package game;

import android.app.Activity;
import android.content.DialogInterface;

import billing.Billing;

/**
 * Starts buying coins in the store.
 */
public class NoCoinsConfirmListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	public NoCoinsConfirmListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Billing.purchase( activity, "coins" );
	}
}
