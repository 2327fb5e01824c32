/*
 * Feeds a RecyclerView a looping carousel of three guide images and picks Chinese or English
 * artwork each time a position is bound. The guideImages list only sets how many guides exist. The
 * picture shown comes from the locale check in onBindViewHolder, drawn into an AiGuidesViewHolder
 * inflated from ai_guide_item_layout.
 */
package com.obnevio.main.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.LocaleUtils2;
import com.obnevio.R;

import java.util.Arrays;
import java.util.List;

import app.util.CommonUtils;

public class AiGuidesAdapter extends RecyclerView.Adapter {
    /**
     * Only the size of this list is read. A fourth guide would also need a new branch in
     * onBindViewHolder, or its positions would keep whatever image the recycled holder already
     * had.
     */
    private final List<Integer> guideImages = Arrays.asList(Integer.valueOf(R.mipmap.ic_ai_guides_zh_0), Integer.valueOf(R.mipmap.ic_ai_guides_zh_1), Integer.valueOf(R.mipmap.ic_ai_guides_zh_2));

    public int getGuideCount() {
        return this.guideImages.size();
    }

    // More than one guide scrolls endlessly; positions wrap via modulo in onBindViewHolder.
    @Override
    public int getItemCount() {
        return getGuideCount() <= 1 ? getGuideCount() : Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AiGuidesViewHolder aiGuidesViewHolder = (AiGuidesViewHolder) viewHolder;
        // Turns the very large adapter position into a guide index; for example, position 7 with
        // three guides gives 7 % 3 = 1.
        int guideCount = i % getGuideCount();
        // The locale is read on every bind, so a language change appears as soon as items are
        // rebound.
        boolean isChinese = LocaleUtils2.isChinese();
        if (guideCount == 0) {
            aiGuidesViewHolder.imageView.setImageResource(isChinese ? R.mipmap.ic_ai_guides_zh_0 : R.mipmap.ic_ai_guides_en_0);
        } else if (guideCount == 1) {
            aiGuidesViewHolder.imageView.setImageResource(isChinese ? R.mipmap.ic_ai_guides_zh_1 : R.mipmap.ic_ai_guides_en_1);
        } else if (guideCount == 2) {
            aiGuidesViewHolder.imageView.setImageResource(isChinese ? R.mipmap.ic_ai_guides_zh_2 : R.mipmap.ic_ai_guides_en_2);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AiGuidesViewHolder(CommonUtils.inflateView(viewGroup, R.layout.ai_guide_item_layout, viewGroup, false));
    }
}
