/*
 * Shows record marks in a RecyclerView, one row per mark, with its time formatted with hours and
 * its text in an editable field. Marks are appended through addMark, which refreshes the whole
 * list.
 */
package com.evernote.audio.record;

import app.util.CommonUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

public class MarkRecordAdapter extends RecyclerView.Adapter {

    private List<RecordMark> records=new ArrayList<>();

    public void addMark(RecordMark mark){
        records.add(mark);
        // notifyDataSetChanged rebinds every row even though only one mark was appended.
        notifyDataSetChanged();
    }

    public List<RecordMark> getMarks(){
        // Returns the adapter's own list rather than a copy, so outside changes show only after
        // the adapter is notified.
        return records;
    }
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a MarkViewHolder for every view type.
        MarkViewHolder markViewHolder= (MarkViewHolder) holder;
        RecordMark recordEntity=records.get(position);
        // The mark time is narrowed to int before formatting.
        String time= TimeFormat.WITH_HOURS.getTimeString((int)recordEntity.getTime());
        markViewHolder.timeView.setText(time);
        markViewHolder.markEdit.setText(recordEntity.getText());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= CommonUtils.inflateView(parent, R.layout.item_record_mark,parent,false);
        return new MarkViewHolder(v);
    }

    class MarkViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        EditText markEdit;

        public MarkViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView=itemView.findViewById(R.id.tvTimer);
            markEdit=itemView.findViewById(R.id.etMark);



        }

    }

}
