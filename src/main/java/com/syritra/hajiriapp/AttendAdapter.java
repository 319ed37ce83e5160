/*
 * Shows a list of Attend items in a RecyclerView, one attend_row per item with name, code and
 * attendance. onCreateViewHolder inflates a row, and its ViewHolder looks up the three text views
 * once; onBindViewHolder then fills them for each position, so a recycled row only has its texts
 * replaced.
 */
package com.syritra.hajiriapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AttendAdapter extends RecyclerView.Adapter<AttendAdapter.ViewHolder> {

    private Context context;
    private List<Attend> list;

    public AttendAdapter(Context context, List<Attend> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the row gets the parent's layout params, but the RecyclerView
        // does the attaching itself.
        View v = LayoutInflater.from(context).inflate(R.layout.attend_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attend attend = list.get(position);
        holder.subName.setText(attend.getSubName());
        holder.subCode.setText(attend.getSubCode());
        // Plain string concatenation, so "80.5" shows as "80.5%".
        holder.subAttend.setText(attend.getSubAttend() + "%");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subName, subCode, subAttend;

        public ViewHolder(View itemView) {
            super(itemView);
            subName = itemView.findViewById(R.id.sub_name);
            subCode = itemView.findViewById(R.id.sub_code);
            subAttend = itemView.findViewById(R.id.sub_attend);
        }
    }
}
