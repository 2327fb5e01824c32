package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.util.DisplayUtil;
import com.obnevio.R;

import app.image.ServiceLevel;

/**
 * Preference that uses the app's preference layout with a card background based on its position in
 * the list (like EvernoteSwitchPreference). Its summary can be given more lines or another text
 * size, and it can show an upsell badge that opens the tier screen of its settings screen.
 */
public class EvernotePreference extends Preference {

    /**
     * The upsell of a preference: the tier, the title and the key handed to the tier screen of the
     * settings screen.
     */
    public static class ActivityActionItem extends ActionContainer.ActionItem {

        public final EvernotePreferenceActivity activity;

        public ActivityActionItem(EvernotePreferenceActivity activity, ServiceLevel level, String title, String key) {
            super(level, title, key);
            this.activity = activity;
        }
    }

    private int summaryMaxLines = 0;
    private float summaryTextSize = 0f;
    private ActivityActionItem upsellAction;

    public EvernotePreference(Context context) {
        super(context);
    }

    public EvernotePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSummaryMaxLines(int maxLines) {
        summaryMaxLines = maxLines;
        notifyChanged();
    }

    /**
     * The summary's text size, in sp.
     */
    public void setSummaryTextSize(float textSize) {
        summaryTextSize = textSize;
        notifyChanged();
    }

    /**
     * Shows the upsell badge; a tap on it opens the tier screen of the settings screen for the tier.
     */
    public void enableUpsellBadge(EvernotePreferenceActivity activity, ServiceLevel tier, String title, String key) {
        upsellAction = new ActivityActionItem(activity, tier, title, key);
        setWidgetLayoutResource(R.layout.preference_upsell_badge);
        notifyChanged();
    }

    public void disableUpsellBadge() {
        upsellAction = null;
        setWidgetLayoutResource(0);
        notifyChanged();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        // The position among the adapter's items of this class gives the card background.
        ListAdapter listAdapter = ((ListView) parent).getAdapter();
        int count = listAdapter.getCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            if (listAdapter.getItem(i) instanceof EvernotePreference) {
                if (listAdapter.getItem(i) == this) {
                    position = i;
                    break;
                }
            }
        }

        EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, position, count);

        onBindView(convertView);
        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.evernote_preference);
        View v = super.onCreateView(parent);

        ViewGroup widgetFrame = (ViewGroup) v.findViewById(R.id.widget_frame);
        if (widgetFrame != null) {
            if (getWidgetLayoutResource() != 0) {
                DisplayUtil.getLayoutInflater(getContext()).inflate(getWidgetLayoutResource(), widgetFrame);
            } else {
                widgetFrame.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            if (summaryMaxLines > 0) {
                summary.setMaxLines(summaryMaxLines);
            }
            if (summaryTextSize > 0f) {
                summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, summaryTextSize);
            }
        }
        View badge = view.findViewById(R.id.upsell_badge);
        if (badge != null) {
            badge.setOnClickListener(upsellAction == null ? null : new PaywallDiscountClickListener(upsellAction));
        }
    }
}
