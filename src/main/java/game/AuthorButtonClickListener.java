/*
 * A click listener that opens the author's link exactly as AuthorTextClickListener does, adding
 * nothing of its own.
 */
package game;

import android.app.Activity;

public class AuthorButtonClickListener extends AuthorTextClickListener {
	
	public AuthorButtonClickListener(Activity activity, String authorName, boolean inBuyProgressDialogMode, String link) {
		super( activity, authorName, inBuyProgressDialogMode, link );
	}
}
