/*
 * Holds the topic header's image and description views, looked up once from the item view so that
 * binding code can set them directly.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder{
    public ImageView singleImg;
    public TextView topicDesc;
    public TopicHeaderHolder(@NonNull View itemView) {
        super(itemView);
        singleImg = itemView.findViewById(R.id.single_img);
        topicDesc = itemView.findViewById(R.id.topic_desc);
    }

}
