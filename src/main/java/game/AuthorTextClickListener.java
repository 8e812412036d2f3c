/*
 * Keeps the activity and the link given at construction. Each click starts an ACTION_VIEW intent
 * for that link.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the author's link.
 */
public class AuthorTextClickListener implements View.OnClickListener {
	
	private final Activity activity;
	private final String link;
	
	public AuthorTextClickListener(Activity activity, String authorName, boolean inBuyProgressDialogMode, String link) {
		this.activity = activity;
		this.link = link;
	}
	
	@Override
	public void onClick(View view) {
		// The link is parsed at each click, not when the listener is made.
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(link) ) );
	}
}
