/*
 * Cancel handler of the no-coins dialog; like PostponeCancelListener, it only dismisses the
 * dialog.
 */
package game;

import android.app.Activity;

public class NoCoinsCancelListener extends PostponeCancelListener {
	
	public NoCoinsCancelListener(Activity activity) {
		super(activity);
	}
}
