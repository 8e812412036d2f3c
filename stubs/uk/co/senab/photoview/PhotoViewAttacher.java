package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable-picture helper, which the game knows only by obfuscated names that no
 * served package has. It keeps a zoom matrix over a picture that fills its view, zooms about the
 * view's centre, reports single taps in the view's unzoomed pixels and lets a zoomed picture be
 * dragged. No pinch: nothing calls it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	
	// told when the matrix changes
	public interface e_2 {
		void onMatrixChanged(RectF rect);
	}
	
	// told of a single tap
	public interface g_2 {
		void onPhotoTap(View view, float x, float y);
	}
	
	// set in m, a zoomed picture can be dragged
	public interface f_2 {
	}
	
	// minimum, middle and maximum zoom
	public float a = 1f;
	public float b_4 = 1.75f;
	public float c = 3f;
	public e_2 q;
	public g_2 n;
	public f_2 m;
	
	private final ImageView view;
	private final Matrix zoomMatrix = new Matrix();
	private final GestureDetector detector;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	
	public PhotoViewAttacher(ImageView imageView) {
		view = imageView;
		view.setScaleType( ImageView.ScaleType.MATRIX );
		view.setOnTouchListener(this);
		// the view's last attacher stops following its layout
		if ( view.getTag() instanceof PhotoViewAttacher ) {
			view.removeOnLayoutChangeListener( (PhotoViewAttacher) view.getTag() );
		}
		view.setTag(this);
		view.addOnLayoutChangeListener(this);
		detector = new GestureDetector( view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				if ( n != null ) {
					float[] point = { event.getX(), event.getY() };
					Matrix unzoom = new Matrix();
					zoomMatrix.invert(unzoom);
					unzoom.mapPoints(point);
					n.onPhotoTap( view, point[0], point[1] );
				}
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
				if ( m == null || m() <= 1f ) return false;
				zoomMatrix.postTranslate( -distanceX, -distanceY );
				matrixChanged();
				return true;
			}
		});
		// a second tap soon after the first is a tap of its own
		detector.setOnDoubleTapListener(null);
		applyMatrix();
	}
	
	public static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
		if ( minZoom >= midZoom || midZoom >= maxZoom ) {
			throw new IllegalArgumentException( "zoom levels must rise: " + minZoom + ", " + midZoom + ", " + maxZoom );
		}
	}
	
	public void setScaleType(ImageView.ScaleType type) {
		scaleType = type;
		applyMatrix();
	}
	
	public void setScale(float scale, boolean animate) {
		zoomMatrix.setScale( scale, scale, view.getWidth() / 2f, view.getHeight() / 2f );
		matrixChanged();
	}
	
	// the zoom
	public float m() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
	
	// the drawable's rect on screen, null without a drawable
	public RectF g() {
		Drawable drawable = view.getDrawable();
		if ( drawable == null ) return null;
		RectF rect = new RectF( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
		displayMatrix().mapRect(rect);
		return rect;
	}
	
	@Override
	public boolean onTouch(View touched, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
	
	@Override
	public void onLayoutChange(View changed, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		applyMatrix();
	}
	
	private Matrix displayMatrix() {
		Matrix matrix = new Matrix();
		Drawable drawable = view.getDrawable();
		if ( drawable != null ) {
			matrix.setRectToRect( new RectF( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() ),
					new RectF( 0, 0, view.getWidth(), view.getHeight() ),
					scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER );
		}
		matrix.postConcat(zoomMatrix);
		return matrix;
	}
	
	private void applyMatrix() {
		view.setImageMatrix( displayMatrix() );
	}
	
	private void matrixChanged() {
		applyMatrix();
		if ( q != null ) q.onMatrixChanged( g() );
	}
}
