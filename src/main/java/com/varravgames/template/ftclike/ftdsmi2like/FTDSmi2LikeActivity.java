package com.varravgames.template.ftclike.ftdsmi2like;

import android.graphics.RectF;
import android.view.View;

import com.varravgames.template.ftclike.FTCGameLikeActivity;

/**
 * Game screen whose pictures are zoomable: taps are queued in level coordinates, and the marks
 * follow each change of zoom.
 */
public abstract class FTDSmi2LikeActivity extends FTCGameLikeActivity {
	
	/**
	 * A picture was tapped at x, y, fractions of its width and height.
	 */
	public void onPhotoTap(View view, float x, float y) {
		tapPoints.add( new TapPoint( x * view.getWidth() / widthScale, y * view.getHeight() / heightScale ) );
	}
	
	public void onMatrixChanged(RectF rect) {
		alignMarks();
	}
	
	public abstract void alignMarks();
}
