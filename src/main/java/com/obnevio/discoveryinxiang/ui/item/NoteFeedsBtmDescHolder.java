/*
 * Drives the footer row at the end of a feed list: a status text, a spinning loading icon and a
 * divider. updateState picks one of three states (load error, loading, or no more items) and
 * starts or stops the spin to match. The loading and empty texts can be overridden through the
 * constructor.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
    public TextView descText;
    /**
     * Null means the default no-more-items string is used.
     */
    private Integer emptyTextRes;
    private View dividerLine;
    private Integer loadingTextRes;
    private ObjectAnimator loadingAnimator;
    public ImageView loadingSpinner;

    public NoteFeedsBtmDescHolder(@NonNull View itemView) {
        // Both texts stay null, so updateState falls back to the default strings.
        this((Integer) null, (Integer) null, itemView);
    }

    public NoteFeedsBtmDescHolder(@NonNull View itemView, @StringRes int loadingTextRes, @StringRes int emptyTextRes) {
        this(Integer.valueOf(loadingTextRes), Integer.valueOf(emptyTextRes), itemView);
    }

    private NoteFeedsBtmDescHolder(@Nullable Integer loadingTextRes, @Nullable Integer emptyTextRes, @NonNull View itemView) {
        super(itemView);
        this.loadingTextRes = loadingTextRes;
        this.emptyTextRes = emptyTextRes;
        this.descText = (TextView) itemView.findViewById(R.id.desc);
        this.loadingSpinner = (ImageView) itemView.findViewById(R.id.loading_spinner);
        this.dividerLine = itemView.findViewById(R.id.divider_line);
    }

    public void updateState(boolean isLoading, boolean isLoadMoreError) {
        // The error state takes priority over isLoading and returns before the animator is
        // touched.
        if (isLoadMoreError) {
            this.descText.setText(R.string.notefeeds_pull_error);
            this.loadingSpinner.setVisibility(8);
            return;
        }
        // Example: isLoading true with no custom loading text shows ever_hub_loading, while
        // isLoading false with a custom empty text shows that text.
        this.descText.setText(isLoading ? this.loadingTextRes == null ? R.string.ever_hub_loading : this.loadingTextRes.intValue() : this.emptyTextRes == null ? R.string.ever_hub_no_more : this.emptyTextRes.intValue());
        this.loadingSpinner.setVisibility(isLoading ? 0 : 8);
        if (isLoading) {
            // The animator is built once per holder and then reused. It turns the icon a full
            // circle each second, and a repeat count of -1 makes it repeat without end.
            if (this.loadingAnimator == null) {
                this.loadingAnimator = ObjectAnimator.ofFloat(this.loadingSpinner, View.ROTATION, 0.0f, 360.0f);
                this.loadingAnimator.setRepeatCount(-1);
                this.loadingAnimator.setDuration(1000L);
            }
            this.loadingAnimator.start();
            return;
        }
        ObjectAnimator objectAnimator = this.loadingAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            this.dividerLine.setVisibility(0);
        } else {
            this.dividerLine.setVisibility(8);
        }
    }
}
