/*
 * Shows saved days as rows of date, attendance percent and change, and reports a tap on a row to
 * the listener passed in. Each ViewHolder looks up its three text views and sets its click handler
 * once, when it is created. onBindViewHolder then fills the texts from the DateData at that
 * position and colours the change by its sign.
 */
package com.syritra.hajiriapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    private Context context;
    private List<DateData> list;
    private OnDateInteractionListener listener;

    public DateAdapter(Context context, List<DateData> list, OnDateInteractionListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.date_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DateData dateData = list.get(position);
        holder.date.setText(dateData.getDate());
        holder.attendance.setText(dateData.getAttendance() + "%");
        Double diff = dateData.getDiff();
        // No difference gives an empty text, so the row shows only its date and attendance.
        if (diff == null) {
            holder.diff.setText("");
        } else if (diff >= 0.0) {
            holder.diff.setText("(+" + diff + ")");
            holder.diff.setTextColor(Color.WHITE);
        } else {
            holder.diff.setText("(" + diff + ")");
            holder.diff.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnDateInteractionListener {
        void onDateInteraction(View view, View childview);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date, attendance, diff;

        public ViewHolder(final View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            attendance = itemView.findViewById(R.id.date_attendance);
            diff = itemView.findViewById(R.id.date_diff);
            // Set once per holder, not on each bind. Both arguments are the row's root view,
            // because the clicked view is itemView itself. A listener must be given before any row
            // can be tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDateInteraction(view, itemView);
                }
            });
        }

        public TextView getdate() {
            return date;
        }
    }
}
