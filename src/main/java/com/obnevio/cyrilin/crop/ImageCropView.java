/*
 * Custom view that keeps crop-overlay settings and tracks touch gestures against a crop rectangle.
 * Each constructor creates the gesture detectors and then reads colours, corner radius and clamped
 * scale limits from styled attributes. onSizeChanged rebuilds the paints, the view centre and new
 * paths after each size change. onTouchEvent feeds every event to both detectors before updating
 * the dragging flag from cropRect, and onMeasure gives any wrap_content dimension half the display
 * size.
 */
package com.obnevio.cyrilin.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.task.util.AndroidUtils;

public class ImageCropView extends View {
  
	private Path clipPath;
	private Path overlayPath;
	private Path cropPath;

	private int overlayColor;
	private int borderColor;
	/**
	 * -1 means no corner radius was set; readAttributes keeps -1 when the attribute is absent.
	 */
	private float cornerRadius = -1;
	private Paint borderPaint;
	
	/**
	 * Crop area in view coordinates, used for hit tests on touch-down and on scale begin.
	 */
	private RectF cropRect;
	/**
	 * Scale limits; readAttributes keeps both at least 1 and minScale no greater than maxScale.
	 */
	private float maxScale = 3f;
	protected float minScale = 1.8f;
	@SuppressWarnings("unused")
	private float defaultScale = 1f;

	private int clipWidth;
	private int clipHeight;
	
	/**
	 * View centre, recomputed in onSizeChanged.
	 */
	private float centerX;
	private float centerY;
	/**
	 * True from a touch-down inside cropRect until the next touch-up.
	 */
	private boolean isDragging;
	
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

  public static final int INITIAL_VALUE = 0;

	public ImageCropView(Context context) {
		super(context);
		initGestureDetectors();
		// A null attribute set leaves only the defaults assigned in code.
		readAttributes(null);
	}


	public ImageCropView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initGestureDetectors();
		readAttributes(attrs);
	}


	public ImageCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initGestureDetectors();
		readAttributes(attrs);
	}


	private void readAttributes(AttributeSet attrs) {
    // Defaults are assigned before the null check, so the attribute-less constructor still gets
    // colours.
    overlayColor = Color.parseColor("#60ffffff");
    borderColor = ContextCompat.getColor(getContext(), android.R.color.white);
    if (null == attrs) {
      return;
    }
    // The indices below are positions in AndroidUtils.cropAttrs, because obtainStyledAttributes
    // returns values in that array's order.
    TypedArray ta = getContext().obtainStyledAttributes(attrs, AndroidUtils.cropAttrs);
    overlayColor = ta.getColor(3, Color.parseColor("#60ffffff"));
    ta.getColor(0, -1);
    borderColor = ta.getColor(1, ContextCompat
        .getColor(getContext(), android.R.color.white));
    cornerRadius = ta.getDimension(4, -1);
    maxScale = ta.getFloat(5, 3f);
    minScale = ta.getFloat(2, 1.8f);
    // Each limit is raised to at least 1, then minScale is capped at maxScale; e.g. max 0.5 and
    // min 2 become max 1, then min 1.
    maxScale = maxScale < 1 ? 1 : maxScale;
    minScale = minScale < 1 ? 1 : minScale;
    minScale = minScale > maxScale ? maxScale : minScale;
    // After recycle the TypedArray goes back to the pool and must not be read again.
    ta.recycle();
		
	}


	private void initGestureDetectors() {
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_UP){
                }
                return super.onDoubleTapEvent(e);
            }

			// Returning false reports scrolls as not handled by this detector.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
			}

		});
		
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				throw new NullPointerException();
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				
				// A scale gesture starts only when its focal point lies inside cropRect; when
				// false is returned, the detector ignores the rest of that gesture.
				return cropRect.contains(detector.getFocusX(), detector.getFocusY());
			}
			
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used only for a dimension that is not wrap_content.
		int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// Wrap_content fallback is half the display, e.g. 540 x 960 px on a 1080 x 1920 display.
		final int width = getContext().getResources().getDisplayMetrics().widthPixels/2;
		final int height = getContext().getResources().getDisplayMetrics().heightPixels/2;
		
		// Relies on layout params being set, as they are once the view has a parent.
		if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().width
				&& ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().height) {
			setMeasuredDimension(width, height);
		} else if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().width) {
			setMeasuredDimension(width, hSize);
		} else if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().height) {
			setMeasuredDimension(wSize, height);
		} else {
			// Neither dimension is wrap_content, so the standard View measurement applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cropPaint.setStyle(Paint.Style.STROKE);
		cropPaint.setStrokeWidth(2f);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Border width is 1 dp rounded to the nearest pixel: density 2.75 gives (int)(2.75 + 0.5)
		// = 3 px.
		int width = (int) (1 * getContext().getResources().getDisplayMetrics().density + 0.5f);
		borderPaint.setStrokeWidth(width);

		Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(overlayColor);

		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setStyle(Paint.Style.STROKE);
		bitmapPaint.setStrokeWidth(2f);

		// Centre of the laid-out view; a 600 x 400 view gives (300, 200).
		centerX = getWidth() / (float)2;
		centerY = getHeight() / (float)2;
		// New Path objects replace the old ones, so each size change starts with empty paths.
		overlayPath = new Path();
		clipPath = new Path();
		cropPath = new Path();
	}
	

	@SuppressLint("ClickableViewAccessibility")
  @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, the scale detector first, before the dragging flag is
		// updated.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A drag starts only on a touch-down inside cropRect; with a null cropRect the flag never
		// becomes true.
		if (action == MotionEvent.ACTION_DOWN) {
			if (cropRect != null && cropRect.contains(event.getX(), event.getY())) {
				isDragging = true;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// The flag is cleared on every touch-up, even if no drag started.
			isDragging = false;
		}

		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	
	public void setClipHeight(int clipHeight) {
		this.clipHeight = clipHeight;
	}

	
	public void setClipWidth(int clipWidth) {
		this.clipWidth = clipWidth;
	}

}
