package com.obnevio.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Trade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the wallet's history lists, one page appended at a time by addItems: orders (type 1,
 * WalletOrderHistoryActivity), bought transcription time packets (type 2) and the transcriptions made
 * with bought time (type 3, both TranscriptionHistoryActivity). Each row shows a title, a detail line,
 * a date and an amount.
 */
public class WalletItemAdapter extends RecyclerView.Adapter<WalletItemAdapter.ItemHolder> {
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_DURATION_PACKET = 2;
    public static final int TYPE_TRADE = 3;
    /** The gap row above the first record and the "more loading" row below the last. */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private final List<Object> items = new ArrayList<>();
    private final List<Integer> itemTypes = new ArrayList<>();
    /** Both rows are off until a screen turns them on. */
    private boolean showHeader;
    private boolean showFooter;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** Appends a page of rows of one type; the caller notifies the change. */
    public void addItems(List<?> list, int type) {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            items.add(item);
            itemTypes.add(type);
        }
    }

    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    /** The record index of an adapter position, past the header row when shown. */
    private int recordIndex(int position) {
        return showHeader ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showHeader ? 1 : 0) + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (showFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return itemTypes.get(recordIndex(position));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A gap as tall as the records' own vertical margin.
            View gap = new View(parent.getContext());
            gap.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (8 * parent.getResources().getDisplayMetrics().density)));
            return new ItemHolder(gap);
        }
        if (viewType == TYPE_FOOTER) {
            ProgressBar loading = new ProgressBar(parent.getContext());
            loading.setIndeterminate(true);
            loading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(loading);
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return;
        }
        Object item = items.get(recordIndex(position));
        switch (viewType) {
            case TYPE_ORDER:
                bindOrder(holder, (Order) item);
                break;
            case TYPE_DURATION_PACKET:
                bindDurationPacket(holder, (DurationPacket) item);
                break;
            case TYPE_TRADE:
                bindTrade(holder, (Trade) item);
                break;
            default:
                throw new IllegalStateException("Unknown wallet row type " + viewType);
        }
    }

    private void bindOrder(ItemHolder holder, Order order) {
        holder.title.setText(order.title);
        holder.detail.setText(order.orderNumber);
        holder.time.setText(formatTime(order.createdTime));
        // The balance change is in cents of the display currency; a positive change is shown with its sign.
        String currency = order.displayCurrency == null ? "" : " " + order.displayCurrency;
        holder.value.setText(String.format(Locale.getDefault(), "%+.2f%s", order.displayChange / 100.0, currency));
    }

    private void bindDurationPacket(ItemHolder holder, DurationPacket packet) {
        holder.title.setText(packet.name);
        holder.detail.setText(packet.productCode);
        holder.time.setText("");
        // duration is in seconds; the packet is shown in whole minutes, rounded up.
        long minutes = (packet.duration + 59) / 60;
        holder.value.setText(holder.itemView.getContext().getString(R.string.wallet_duration_minutes, minutes));
    }

    private void bindTrade(ItemHolder holder, Trade trade) {
        holder.title.setText(trade.tradeNumber);
        // "-" stands for a transcription made for no note.
        holder.detail.setText(trade.noteGuid == null || trade.noteGuid.isEmpty() ? "-" : trade.noteGuid);
        holder.time.setText(formatTime(trade.createTime));
        // convertTime is the time the transcription used, in seconds.
        long minutes = (trade.convertTime + 59) / 60;
        holder.value.setText(holder.itemView.getContext().getString(R.string.wallet_duration_used_minutes, minutes));
    }

    private String formatTime(long millis) {
        return millis <= 0 ? "" : dateFormat.format(new Date(millis));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;
        final TextView time;
        final TextView value;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.wallet_item_title);
            detail = itemView.findViewById(R.id.wallet_item_detail);
            time = itemView.findViewById(R.id.wallet_item_time);
            value = itemView.findViewById(R.id.wallet_item_value);
        }
    }
}
