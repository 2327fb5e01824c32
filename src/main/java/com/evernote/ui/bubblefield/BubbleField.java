package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of items shown as bubbles (recipients, e-mail addresses, tags), followed on the same lines by a text
 * input for the next one. Bubbles flow left to right and wrap to new lines. A tap on a bubble goes to the
 * OnBubbleClickListener when one is set, else to the ActionListener (the screens remove the item there).
 */
public class BubbleField<T> extends ViewGroup {

    /** What a tap on a bubble does; a screen overrides onAction, or onBubbleRemoved for a field that removes. */
    public interface ActionListener<T> {
        default void onAction(T item, View bubble) {
            onBubbleRemoved(item, bubble);
        }

        default void onBubbleRemoved(T item, View bubble) {
        }
    }

    /** Hears every tap on a bubble instead of the ActionListener. */
    public interface OnBubbleClickListener {
        void onBubbleClick(Object item, View bubble);
    }

    /** An item that draws more than its text on its bubble (an avatar). */
    public interface BubbleItem {
        void bindAvatar(View bubble);
    }

    private final AutoCompleteTextView input;
    private final List<T> items = new ArrayList<>();
    private final List<View> bubbles = new ArrayList<>();
    @LayoutRes
    private int bubbleLayout;
    private ActionListener<T> actionListener;
    private OnBubbleClickListener bubbleClickListener;
    private final int spacing;

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
        input = new AutoCompleteTextView(context);
        input.setBackground(null);
        input.setThreshold(1);
        input.setMinWidth(Math.round(80 * context.getResources().getDisplayMetrics().density));
        addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setActionListener(ActionListener<T> listener) {
        actionListener = listener;
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        bubbleClickListener = listener;
    }

    /** The layout each bubble is inflated from; 0 for a plain text bubble. */
    public void setBubbleLayoutResource(@LayoutRes int layoutRes) {
        bubbleLayout = layoutRes;
    }

    /** The items to show; the bubbles change on the next refreshBubbles. */
    public void setItems(List<T> newItems) {
        if (newItems == items) {
            return;
        }
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /** Redraws the bubbles from the items; focusInput puts the cursor in the text input after them. */
    public void refreshBubbles(boolean focusInput) {
        for (View bubble : bubbles) {
            removeView(bubble);
        }
        bubbles.clear();
        int index = 0;
        for (T item : items) {
            View bubble = createBubble(item);
            bubbles.add(bubble);
            addView(bubble, index++);
        }
        if (focusInput && isShown()) {
            input.requestFocus();
        }
        requestLayout();
    }

    /** As refreshBubbles. */
    public void updateLayout(boolean focusInput) {
        refreshBubbles(focusInput);
    }

    private View createBubble(final T item) {
        View bubble;
        if (bubbleLayout != 0) {
            bubble = LayoutInflater.from(getContext()).inflate(bubbleLayout, this, false);
        } else {
            bubble = new TextView(getContext());
        }
        TextView label = bubble instanceof TextView ? (TextView) bubble : (TextView) bubble.findViewById(android.R.id.text1);
        if (label != null) {
            label.setText(String.valueOf(item));
        }
        if (item instanceof BubbleItem) {
            ((BubbleItem) item).bindAvatar(bubble);
        }
        bubble.setOnClickListener(v -> {
            if (bubbleClickListener != null) {
                bubbleClickListener.onBubbleClick(item, v);
            } else if (actionListener != null) {
                actionListener.onAction(item, v);
            }
        });
        return bubble;
    }

    /** The text input after the bubbles. */
    public AutoCompleteTextView getInputView() {
        return input;
    }

    public AutoCompleteTextView getEditText() {
        return input;
    }

    public TextView getTextView() {
        return input;
    }

    public Editable getInputText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setTextHint(CharSequence hint) {
        input.setHint(hint);
    }

    /** The input takes e-mail addresses. */
    public void setInputType() {
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    /** A suggestion of the input's drop-down was picked. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        input.setOnItemClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            widest = Math.max(widest, lineWidth - spacing);
        }
        height += lineHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
