/*
 * Shows news entries as rows with a bold title, an optional synopsis and an icon, and opens
 * NewActivity for the tapped entry. The parent ServiceData given to the constructor is passed
 * along with every entry that is opened.
 */
package com.belmelia.comunidade.listadapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.news.NewActivity;
import com.belmelia.comunidade.services.NewsEntry;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.ImageUtils;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

    private List<NewsEntry> mList;
    private ServiceData father;

    public NewsRecyclerViewAdapter(List<NewsEntry> mData, ServiceData father) {
        this.mList = mData;
        this.father = father;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listnews, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NewsEntry newsEntry = mList.get(position);

        TextView txtTitle = holder.title;
        txtTitle.setText(newsEntry.getTitle());
        txtTitle.setTypeface(null, Typeface.BOLD);

        ColorUtils.setTitleColorWhiteBack(txtTitle);

        // Only an exact empty string hides the synopsis; the view is set visible again in the
        // other branch because a reused row may have hidden it.
        if (!"".equals(newsEntry.getSinopse())) {
            TextView txtSinopse = holder.sinopse;
            ColorUtils.setLabelColorWhiteBack(txtSinopse);
            txtSinopse.setText(newsEntry.getSinopse());
            txtSinopse.setVisibility(View.VISIBLE);
        } else {
            holder.sinopse.setVisibility(View.GONE);
        }

        ImageView icon = holder.icon;
        // The icon starts hidden on each bind so a reused row does not keep showing it; only the
        // first image file is loaded, through the setter from ImageUtils.
        holder.icon.setVisibility(View.GONE);
        if (newsEntry.getImageFiles() != null && newsEntry.getImageFiles().get(0) != null)
            newsEntry.getImageFiles().get(0).load(ImageUtils.getImageViewSetter(icon));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry goes under "edition" and the parent under "servicedata", so both types
                // must be ones Intent.putExtra accepts, such as Serializable or Parcelable.
                Intent intent = new Intent(holder.itemView.getContext(), NewActivity.class);
                intent.putExtra("edition", newsEntry);
                intent.putExtra("servicedata", father);
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView sinopse;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txttitulo);
            sinopse = (TextView) itemView.findViewById(R.id.txtsinopse);
            icon = (ImageView) itemView.findViewById(R.id.imgicon);
        }
    }
}
