/*
 * A custom EditText that draws its own row of square input cells, the typed characters, and a
 * blinking cursor, instead of the normal text field. The constructor reads styled attributes with
 * dp defaults, sets up three paints, and starts a CursorBlinker that requests a redraw every 500
 * ms. onTextChanged caches the text and its length, forwards the change to an optional listener,
 * and requests a redraw. onDraw then lays out the cells and centres each character, or an
 * asterisk, in successive cells. Each onDraw also flips the blink state, and the cursor line is
 * drawn in the first empty cell only while the blink is on.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.evernote.task.util.AndroidUtils;
import com.obnevio.R;
import app.helper.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * onDraw never calls super.onDraw, so TextView's own text rendering is skipped, while the
 * inherited EditText still handles focus, the keyboard and the text buffer.
 */
public class TradeCodeInputView extends AppCompatEditText {

    private int borderColor;
    private float borderWidth;

    private float cellSize;
    private float cellSpacing;
    private int passwordColor;
    private float passwordTextSize;
    /**
     * Sets how many cells are drawn and measured; the constructor always overwrites this initial 4
     * with the attribute value, or with 6 when the attribute is absent.
     */
    private int passwordLength = 4;
    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, onDraw draws the real characters; when false, it draws one "*" per character.
     */
    private boolean pwdVisible = true;
    /**
     * Mirrors inputText.length() and is compared with passwordLength to decide whether a cursor
     * cell remains.
     */
    private int inputLength = 0;
    /**
     * Assigned only in onTextChanged; onDraw walks it one character per cell.
     */
    private String inputText;
    private float cursorWidth;
    private int cursorHeight;

    private CursorBlinker cursorBlinker;
    /**
     * Rebuilt on every onDraw with one RectF per cell, in left-to-right order.
     */
    private List<RectF> cellRects;

    private TextChangeListener textChangeListener;
    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int borderColorDef = context.getResources()
            .getColor(R.color.yxcommon_day_ffdedede);
        float borderWidthDef = CommonUtils.dpToPx(context, 1);
        float borderRadiusDef = CommonUtils.dpToPx(context, 2);

        int passwordColorDef = context.getResources()
            .getColor(R.color.yxcommon_day_ff333333_7);
        float passwordWidthDef = CommonUtils.dpToPx(context, 36);
        float passwordRadiusDef = CommonUtils.dpToPx(context, 2);

        float cellSizeDef = CommonUtils.dpToPx(context, 36);
        float cellSpacingDef = CommonUtils.dpToPx(context, 10);
        float passwordTextSizeDef = CommonUtils.dpToPx(context, 18);

        // Attributes are read by position in AndroidUtils.captchaAttrs, so each index below must
        // match that array's order; any attribute not set in XML falls back to the default
        // computed above.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
            attrs,
            AndroidUtils.captchaAttrs,
            0, 0);

        try {
            borderColor = typedArray.getColor(0, borderColorDef);
            borderWidth = typedArray.getDimension(2, borderWidthDef);
            typedArray.getDimension(1, borderRadiusDef);
            passwordLength = typedArray.getInt(4, 6);
            passwordColor = typedArray.getColor(3, passwordColorDef);
            typedArray.getDimension(9, passwordWidthDef);
            typedArray.getDimension(5, passwordRadiusDef);
            cellSize = typedArray.getDimension(8, cellSizeDef);
            cellSpacing = typedArray.getDimension(7, cellSpacingDef);
            passwordTextSize = typedArray.getDimension(6, passwordTextSizeDef);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            typedArray.recycle();
        }
        cursorWidth = CommonUtils.dpToPx(context, 1);
        cursorHeight = CommonUtils.dpToPx(context, 17);

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        cursorPaint.setColor(getResources().getColor(R.color.yxcommon_day_232293));
        cursorPaint.setStrokeWidth(cursorWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        passwordPaint.setColor(passwordColor);
        passwordPaint.setTextSize(passwordTextSize);
        cellRects = new ArrayList<>();
        // The no-argument Handler uses the constructing thread's Looper for the first run of
        // cursorBlinker; later runs are rescheduled through the view's own postDelayed.
        Handler handler = new Handler();
        cursorBlinker = new CursorBlinker();
        handler.post(cursorBlinker);
        // The framework cursor is hidden because onDraw paints its own blinking line.
        setCursorVisible(false);
    }

    /**
     * Adds the ceiling of each character's advance width, so the result can exceed the paint's
     * fractional width; for example, widths 7.2 and 7.9 give 8 + 8 = 16, and null or empty text
     * gives 0.
     */
    public int measureTextWidth(Paint paint, String text) {
        int iRet = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            // 获取前len个字符对应的宽度，这里的len必须<=text.length()
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int filledOrigin = 0;
        int textBaseLine = 0;
        int cellXDelta = 0;

        cellRects.clear();
        // Cells start at x = 0 and step by cellSize + cellSpacing, truncated to int each time;
        // with 108 px cells and 30 px spacing, the left edges are 0, 138, 276 and so on, all at
        // top 0.
        for (int ix = 0; ix < passwordLength; ix++) {
            RectF rect = new RectF(cellXDelta, textBaseLine, cellXDelta + cellSize, textBaseLine + cellSize);
            cellRects.add(rect);
            canvas.drawRoundRect(rect, (float) 0, (float) 0, borderPaint);
            cellXDelta = (int) (cellXDelta + cellSize + cellSpacing);
        }

        // (int) cellSize is cast before halving, so 108 px gives a first centre of 54; each
        // character then moves the centre one cell pitch to the right.
        int cursorX = filledOrigin + (int) cellSize / 2;
        if (pwdVisible) {
            for (int ix = 0; ix < inputText.length(); ix++) {
                String c = inputText.substring(ix, ix + 1);
                int pixel = 0;
                if (!TextUtils.isEmpty(c)) {
                    pixel = (measureTextWidth(passwordPaint, c) / 2);
                }

                // Subtracting half the glyph width centres it; a 20 px wide "8" in the first 108
                // px cell starts at 54 - 10 = 44.
                float xOffset = cursorX - pixel;
                // Putting the baseline half a text size below the cell middle roughly centres the
                // glyph vertically.
                float yOffset = cellSize / 2 + passwordTextSize / 2;
                canvas.drawText(c, xOffset, yOffset, passwordPaint);
                cursorX = (int) (cursorX + cellSize + cellSpacing);
            }
        } else {
            for (int ix = 0; ix < inputText.length(); ix++) {
                String c = inputText.substring(ix, ix + 1);
                int pixel = 0;
                if (!TextUtils.isEmpty(c)) {
                    pixel = (measureTextWidth(passwordPaint, "*") / 2);
                }

                float xOffset = cursorX - pixel;
                // The masked glyph's baseline sits 5 px lower than that of the plain characters.
                float yOffset = cellSize / 2 + passwordTextSize / 2 + 5;
                canvas.drawText("*", xOffset, yOffset, passwordPaint);
                cursorX = (int) (cursorX + cellSize + cellSpacing);
            }
        }

        // The blink state is flipped only in this branch, so once every cell is filled, no cursor
        // is drawn and the blink stops toggling.
        if (inputLength < passwordLength) {
            // toggled on every draw, so the cursor blinks with the periodic redraws
            boolean on = cursorBlinker.toggle();
            if (on) {
                // With 108 px cells and a 51 px cursor (17 dp at 3x), the top is (108 - 51) / 2 =
                // 28, so the line is centred vertically.
                int cursorY = ((int) cellSize - cursorHeight) / 2 + textBaseLine;
                int cellCenter = (int) cellSize / 2 + textBaseLine;
                // This is the centre of the first empty cell: with two characters, 30 px spacing
                // and 108 px cells, 2*30 + 108*2 + 54 = 330, which is 276 + 54.
                float xStart = inputLength * (int) cellSpacing + ((int) cellSize * inputLength + cellCenter);
                canvas.drawLine(xStart, cursorY, xStart, cursorHeight + cursorY, cursorPaint);
            }
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored and the view is sized exactly to the cells: six
        // 108 px cells with 30 px gaps give 5*30 + 6*108 = 798 by 108.
        int desiredWidth = (passwordLength - 1) * (int) cellSpacing + (int) cellSize * passwordLength;
        int desiredHeight = (int) cellSize;
        int widthPadding = 0 * 2;
        int heightPadding = 0 * 2;
        setMeasuredDimension(desiredWidth + widthPadding, desiredHeight + heightPadding);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
        // The listener has already been called at this point, so it sees the new text through its
        // argument while this view still holds the old inputText.
        this.inputText = text.toString();
        if (inputText.length() > 0) {
            this.inputLength = inputText.length();
        } else {
            this.inputLength = 0;
        }
        // postInvalidate can be called from any thread; the redraw also flips the cursor blink.
        postInvalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderRadius(float borderRadius) {
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }

    /**
     * Only a redraw is requested, so the width from onMeasure stays as it was until the next
     * layout pass.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        invalidate();
    }

    public void setPasswordRadius(float passwordRadius) {
        invalidate();
    }

    public void setPasswordWidth(float passwordWidth) {
        passwordPaint.setStrokeWidth(passwordWidth);
        invalidate();
    }

    /**
     * No redraw is requested here; the change shows on the next draw, which the blinker's 500 ms
     * cycle supplies.
     */
    public void setPwdVisible(boolean pwdVisible) {
        this.pwdVisible = pwdVisible;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * Has the same effect as setPasswordLength, but uses postInvalidate so it can be called off
     * the UI thread.
     */
    public void setTextLength(int pwdLength) {
        this.passwordLength = pwdLength;
        postInvalidate();
    }

    /**
     * Its run method keeps the view redrawing, and onDraw calls toggle; blinkOn is the state they
     * share.
     */
    private class CursorBlinker implements Runnable {
        private boolean blinkOn = false;


        public boolean toggle() {
            blinkOn = !blinkOn;
            return blinkOn;
        }

        @Override
        public void run() {
            postInvalidate();
            // Reschedules itself every 500 ms with no stop condition in this class, so redraws
            // continue for as long as the view's queue runs it.
            postDelayed(this, 500);
        }
    }

    /**
     * Called from onTextChanged with the same arguments, before the view updates its cached text.
     */
    public interface TextChangeListener {
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);
    }

}
