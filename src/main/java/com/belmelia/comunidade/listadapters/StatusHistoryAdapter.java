/*
 * Shows the history entries of a status request, using a server-style layout for entries of type
 * "S" and a client-style one for the rest. getItemViewType returns the layout id that
 * onCreateViewHolder inflates. onBindViewHolder fills the description and creation time and, for
 * server entries, the state label and colored state title. updateList puts a new entry at the top.
 */
package com.belmelia.comunidade.listadapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.objects.StatusEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatusHistoryAdapter extends RecyclerView.Adapter {
    private List<StatusEntry> entryList;

    public StatusHistoryAdapter(List<StatusEntry> entryList){
        this.entryList = entryList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int itemTypeId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemTypeId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final StatusEntry status = getItem(position);

        // The state views show only for "S" entries with non-empty aux text; otherwise they are
        // hidden, so a reused row does not keep another entry's state.
        if (status.getType().equals("S") && status.getAuxtext() != null && !status.getAuxtext().isEmpty()) {
            TextView stext = (TextView) holder.itemView.findViewById(R.id.txtDiffState);
            stext.setText(status.getAuxtext());
            stext.setVisibility(View.VISIBLE);

            int color = 0;
            if (status.getStatecolor() != null && !status.getStatecolor().trim().isEmpty()) {
                // The trimmed color string is parsed by Color.parseColor, so "#FF0000" gives
                // opaque red, and a format it does not know throws IllegalArgumentException. With
                // no color, 0 leaves the background transparent.
                color = Color.parseColor(status.getStatecolor().trim());
            }
            TextView scolor = (TextView) holder.itemView.findViewById(R.id.txtStateValue);
            scolor.setText(status.getStatetitle());
            scolor.setBackgroundColor(color);
            scolor.setVisibility(View.VISIBLE);
        } else if (status.getType().equals("S")) {
            holder.itemView.findViewById(R.id.txtDiffState).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.txtStateValue).setVisibility(View.GONE);
        }

        TextView stext = (TextView) holder.itemView.findViewById(R.id.txtDescription);
        stext.setText(status.getDescription());

        TextView datetext = (TextView) holder.itemView.findViewById(R.id.txtDataCreation);
        // Reformatted for display; an unparsable timestamp is shown as received.
        String timestamp = setDateFormat(status.getDatacreation());
        datetext.setText(timestamp);
    }

    @Override
    public int getItemCount() {
        return this.entryList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Only the exact type "S" selects the server layout; any other type, including lowercase,
        // uses the client one.
        return (getItem(position).getType().equals("S")) ? R.layout.item_recyclerview_history_server : R.layout.item_recyclerview_history_client;
     }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private StatusEntry getItem(int position) {
        return entryList.get(position);
    }

    public void updateList(StatusEntry status) {
        this.entryList.add(0, status);
        // Inserting at index 0 shifts every position, so the whole list is refreshed.
        this.notifyDataSetChanged();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss.SSS" and rewrites it as "dd-MM-yyyy HH:mm", dropping seconds and
     * milliseconds. Both formats use the default locale and time zone, so the clock time is
     * unchanged. On ParseException the trace is printed and the input is returned as is.
     */
    public String setDateFormat(String timestamp) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            Date date = input.parse(timestamp);

            return output.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
