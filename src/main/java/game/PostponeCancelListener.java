package game;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the dialog; the round goes on.
 */
public class PostponeCancelListener implements DialogInterface.OnClickListener {
	
	public PostponeCancelListener(Activity activity) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
