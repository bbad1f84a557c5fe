/*
 * Shows each StatusRequest as a row in a RecyclerView, filling the id, type, reformatted creation
 * time and state text, tinting the state background and detail icon, and opening
 * StatusDetailActivity on tap. The list and settings are kept as passed in, and the settings
 * supply both the icon tint and the module id sent with each tap. Each bind computes the icon
 * color and applies it through setDetailIconColor.
 */
package com.belmelia.comunidade.listadapters;

import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;
import com.belmelia.comunidade.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.ViewHolder> {

    /**
     * Kept by reference rather than copied, so getItemCount and binding always read the caller's
     * current list. A null entry is bound without touching the row's views.
     */
    private final List<StatusRequest> requestList;
    private final StatusSettings statusSettings;

    public StatusListAdapter(List<StatusRequest> requestList, StatusSettings statusSettings) {
        this.requestList = requestList;
        this.statusSettings = statusSettings;
    }

    @Override
    public StatusListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's own layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_status_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StatusRequest request = requestList.get(position);
        String dateStr = "";

        // The stored text is expected as year-month-day hours:minutes:seconds.millis and is shown
        // as day-month-year hours:minutes, dropping seconds and millis. If parsing fails, the raw
        // string is shown instead. SimpleDateFormat.parse reads only from the start of the text,
        // so extra trailing characters do not cause a failure.
        if (request != null && request.getDatecreation() != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date = dateFormat.parse(request.getDatecreation());

                SimpleDateFormat printDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                dateStr = printDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();

                dateStr = request.getDatecreation();
            }
        }

        // A configured white, in any letter case such as #ffffff, becomes gray. Any other value
        // goes through Utils.setCardinalInColor before Color.parseColor. The result is the same
        // for every row.
        int detailIconColor = statusSettings.getDetailiconcolor().toUpperCase().equals("#FFFFFF") ?
                Color.GRAY :
                Color.parseColor(Utils.setCardinalInColor(statusSettings.getDetailiconcolor()));

        if (request != null) {
            // Rid
            if (request.getRid() != null) {
                holder.txtRid.setText(request.getRid());
                // Black is set only when a rid is present, so a recycled row with no rid keeps
                // whatever text color it had.
                holder.txtRid.setTextColor(Color.BLACK);
            } else {
                holder.txtRid.setText("");
            }

            // Type
            if (request.getType() != null) {
                holder.txtType.setText(request.getType());
            } else {
                holder.txtType.setText("");
            }

            // Date
            if ( request.getDatecreation() != null) {
                holder.txtData.setText(dateStr);
            } else {
                holder.txtData.setText("");
            }

            // State
            if (request.getState() != null) {
                holder.txtState.setText(request.getState());
            } else {
                holder.txtState.setText("");
            }

            // State color
            if (request.getStatecolor() != null) {
                // trim strips surrounding spaces. Color.parseColor accepts forms such as #RRGGBB
                // or #AARRGGBB and throws IllegalArgumentException for text it does not recognise.
                holder.txtState.setBackgroundColor(Color.parseColor( request.getStatecolor().trim()));
            } else {
                // The reset is needed because holders are reused, and a row with no color would
                // otherwise keep the previous row's background.
                holder.txtState.setBackgroundColor(Color.TRANSPARENT);
            }

            // Icon color
            setDetailIconColor(holder.imgDetail, detailIconColor);

            // A new listener is set on every bind and captures this row's request, which replaces
            // any listener left from an earlier bind of the holder. The detail screen receives the
            // row's rid and the settings' module id under the keys "rid" and "moduleid".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), StatusDetailActivity.class);
                    intent.putExtra("rid", request.getRid());
                    intent.putExtra("moduleid", statusSettings.getModuleid());
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }

    /**
     * Looks up the row's five views once, when the row is inflated, so later binds reuse the
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtRid;
        private TextView txtData;
        private TextView txtType;
        private TextView txtState;
        private ImageView imgDetail;

        public ViewHolder(View view) {
            super(view);

            txtRid = (TextView) view.findViewById(R.id.txtrid);
            txtData = (TextView) view.findViewById(R.id.txtdata);
            txtType = (TextView) view.findViewById(R.id.txttype);
            txtState = (TextView) view.findViewById(R.id.txtstate);
            imgDetail = (ImageView) view.findViewById(R.id.logdetailsicon);
        }
    }

    // Method aimed to change the icon color
    public void setDetailIconColor(ImageView imgView, int iconColor) {
        // API 29 and later use BlendModeColorFilter, and older versions use the PorterDuff
        // overload. With SRC_ATOP only the icon's drawn pixels take the color. The filter is set
        // on the view's drawable itself. If the ImageView has no drawable, the
        // NullPointerException is caught and the icon stays untinted.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter iconTabColor = new BlendModeColorFilter(iconColor, BlendMode.SRC_ATOP);
                imgView.getDrawable().setColorFilter(iconTabColor);
            } else {
                imgView.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
