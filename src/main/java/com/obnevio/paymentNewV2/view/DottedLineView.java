/*
 * Draws a single dashed line, horizontal or vertical, with its color, stroke width, dash length
 * and orientation read from XML attributes. The constructor builds one Paint and one Path, and
 * every draw reuses them. onSizeChanged caches the view size, and onDraw needs that size to place
 * the line.
 */
package com.obnevio.paymentNewV2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.android.permission.sharing.SharingUtilsKt;
import com.evernote.task.util.AndroidUtils;

public class DottedLineView extends View {
    private Paint paint;
    private Path path;

    private int lineColor;
    private float strokeWidth;
    private int dashLength;
    private int orientation;
    private int width;
    private int height;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DottedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into AndroidUtils.dottedLineAttrs: 0 is orientation, 1 dash
        // length, 2 color and 3 stroke width. These indexes must match the order of that array.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                AndroidUtils.dottedLineAttrs);
        lineColor = typedArray.getColor(2, Color.BLACK);
        // When an attribute is absent, the stroke defaults to 1dp converted to pixels, the dash to
        // 20 pixels and the orientation to 1, which is horizontal.
        strokeWidth = typedArray.getDimension(3, SharingUtilsKt.dpToPx(1));
        dashLength = (int) typedArray.getDimension(1, 20);
        orientation = typedArray.getInt(0, 1);
        // Recycle only after the last read, because the array can't be used afterwards.
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
        // Dash and gap are both dashLength long, so 20 gives 20px on and 20px off, with the
        // pattern shifted by a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength,dashLength}, 1));

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // orientation 1 draws a horizontal line along the top edge, anything else a vertical one through the center
        path.reset();
        if (orientation == 1) {
            path.moveTo(0, 0);
            path.lineTo(width, 0);
        } else {
            // width >> 1 halves the width to center the line, e.g. a width of 9 gives x = 4.
            path.moveTo(width >> 1, 0);
            path.lineTo(width >> 1, height);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw reads these fields, and until the first size change they are 0, so the line has
        // no length.
        width = w;
        height = h;
    }
}
