/*
 * Lists navigation entries with a title and icon, and highlights the entry whose position equals
 * currentOptionId when a current activity is set. Clicks on a row pass that row's ServiceData to
 * the listener set with setOnClickListener.
 */
package com.belmelia.comunidade.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ImageUtils;

import java.util.List;

public class NavigationRecyclerViewAdapter extends RecyclerView.Adapter<NavigationRecyclerViewAdapter.ViewHolder> {

    private List<ServiceData> items;
    private onClickListener onClick;
    private Context context;
    private ServiceData currentActivity;
    /**
     * Compared with the adapter position in onBindViewHolder, so it is an index into items, not an
     * id.
     */
    private int currentOptionId;

    public interface onClickListener {
        void onClick(ServiceData item);
    }

    public NavigationRecyclerViewAdapter(Context context, List<ServiceData> items, ServiceData currentActivity, int currentOptionId) {
        this.items = items;
        this.context = context;
        this.currentActivity = currentActivity;
        this.currentOptionId = currentOptionId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyclerview_navi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ServiceData serviceData = items.get(position);
        TextView nav_title = holder.nav_title;
        // Black is set first so that a row which is not highlighted, or was reused from a
        // highlighted one, shows the normal text color; the selected branch below overrides it.
        nav_title.setTextColor(Color.BLACK);
        nav_title.setText(serviceData.getTitle());
        ImageView nav_icon = holder.nav_icon;
        // The menu icon is the second image in the list, so it needs at least two images and a
        // non-null second one; otherwise the icon is cleared so a reused row shows no stale image.
        if (serviceData.getImageFiles() != null && serviceData.getImageFiles().size() > 1 && serviceData.getImageFiles().get(1) != null)
            serviceData.getImageFiles().get(1).load(ImageUtils.getImageViewSetter(nav_icon));
        else nav_icon.setImageDrawable(null);
        LinearLayout nav_layout = holder.nav_layout;
        // Highlighting needs both a non-null currentActivity and a matching position; with
        // currentActivity null, no row is highlighted.
        if (currentActivity != null && position == currentOptionId) {
            nav_layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.sidemenu_item_selected_background, null));
            nav_title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.sidemenu_item_selected_text, null));
        } else {
            // A reused row drops the highlight; the row layout has no background of its own.
            nav_layout.setBackground(null);
        }
        nav_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a listener set after binding still works; the row's
                // own ServiceData is captured for the call.
                if (onClick != null) {
                    onClick.onClick(serviceData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nav_title;
        ImageView nav_icon;
        LinearLayout nav_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            nav_title = itemView.findViewById(R.id.nav_item_title);
            nav_icon = itemView.findViewById(R.id.nav_item_icon);
            nav_layout = itemView.findViewById(R.id.nav_item_layout);
        }
    }

    public void setOnClickListener(onClickListener onClick) {
        this.onClick = onClick;
    }
}
