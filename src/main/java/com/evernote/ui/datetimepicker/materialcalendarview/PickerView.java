package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the item in the middle row is the selection, drawn in the check colour between two lines;
 * the others are drawn in the text colour. Dragging turns the wheel; on release it settles on the nearest item and
 * tells the listener. With loop on, the wheel wraps around from the last item to the first.
 */
public class PickerView extends View {

    /** Called when the wheel settles on an item: the view, the item's text and its position. */
    public interface OnSelectListener {
        void onSelect(View view, String selected, int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<String> dataList = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int checkColor = Color.BLACK;
    private int textColor = Color.GRAY;
    private boolean loop = true;
    private int selectedPosition;
    /** Drag offset of the wheel in pixels, positive when the items move down. */
    private float offset;
    private float lastY;
    private OnSelectListener onSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setDataList(List<String> list) {
        dataList.clear();
        dataList.addAll(list);
        if (selectedPosition >= dataList.size()) {
            selectedPosition = Math.max(0, dataList.size() - 1);
        }
        offset = 0;
        invalidate();
    }

    public void setSelected(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        selectedPosition = position;
        offset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCheckColor(int color) {
        checkColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    private float rowHeight() {
        return getHeight() > 0 ? (float) getHeight() / VISIBLE_ROWS : textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getTextSize() * 2 * VISIBLE_ROWS);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, linePaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, linePaint);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition + i;
            if (loop) {
                position = ((position % size) + size) % size;
            } else if (position < 0 || position >= size) {
                continue;
            }
            float y = centerY + i * row + offset;
            textPaint.setColor(i == 0 && Math.abs(offset) < row / 2 ? checkColor : textColor);
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(dataList.get(position), centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                moveByRows();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float row = rowHeight();
                if (offset > row / 2) {
                    offset -= row;
                    step(-1);
                } else if (offset < -row / 2) {
                    offset += row;
                    step(1);
                }
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(this, dataList.get(selectedPosition), selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Turns whole rows of the drag offset into a change of the selected position. */
    private void moveByRows() {
        float row = rowHeight();
        while (offset >= row) {
            offset -= row;
            step(-1);
        }
        while (offset <= -row) {
            offset += row;
            step(1);
        }
    }

    private void step(int delta) {
        int size = dataList.size();
        int position = selectedPosition + delta;
        if (loop) {
            selectedPosition = ((position % size) + size) % size;
        } else if (position < 0 || position >= size) {
            offset = 0;
        } else {
            selectedPosition = position;
        }
    }
}
