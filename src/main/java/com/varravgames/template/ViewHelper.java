/*
 * Puts a pack label's text into a view; the view must be a TextView or the cast throws.
 */
package com.varravgames.template;

import android.view.View;
import android.widget.TextView;

public class ViewHelper {
	
	public static void setPackLabel(View labelView, String label) {
		((TextView) labelView).setText(label);
	}
}
