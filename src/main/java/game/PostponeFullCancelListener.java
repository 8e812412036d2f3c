/*
 * Cancel handler of the full-version skip dialog; like its parent, it only dismisses the dialog.
 */
package game;

import android.app.Activity;

public class PostponeFullCancelListener extends PostponeCancelListener {
	
	public PostponeFullCancelListener(Activity activity) {
		super(activity);
	}
}
