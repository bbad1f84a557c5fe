/*
 * Fills the main grid of SquareButtons from ServiceData entries, each showing a title, the
 * "principal" label colour and the first image file as its icon. A null entry hides its button.
 * The dividers are shown or hidden according to the row position. A click opens the next screen
 * with level 0 unless the "uservalid" app string is "n" in any case, and then a toast is posted to
 * the main thread instead.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.layouts.SquareButton;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<MainRecyclerViewAdapter.ViewHolder> {
    /**
     * Read on every bind and count; null entries are allowed and hide their button.
     */
    private List<ServiceData> mList;
    private Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder{
        SquareButton button;
        ViewHolder(View v) {
            super(v);
            button = v.findViewById(R.id.btn_item_main);
        }
    }

    public MainRecyclerViewAdapter(Activity activity,List<ServiceData> list) {
        mList = list;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_main,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ServiceData serviceData = mList.get(position);
        final SquareButton button = holder.button;
        if(serviceData!=null) {

            button.setSelected(true);
            button.setText(serviceData.getTitle());
            ColorUtils.setLabelColor(button,null,"principal");
            button.setVisibility(View.VISIBLE);
            // Only the first image is checked, so getImageFiles must be null or non-empty.
            if(serviceData.getImageFiles()!=null && serviceData.getImageFiles().get(0)!=null) {
                serviceData.getImageFiles().get(0).load(ImageUtils.getButtonImageSetter(button));
            }else{
                button.setCompoundDrawables(null);
            }
            // The two conditions reduce to position < size-2, so the last two positions hide the
            // bottom divider; with 6 entries, positions 0 to 3 show it and 4 and 5 hide it.
            if(position <mList.size()-1 && position < mList.size()-2)
                holder.itemView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
            else
                holder.itemView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            // Even positions show divider0, and odd ones use INVISIBLE so the divider still takes
            // up its space.
            if(position % 2 == 0){
                holder.itemView.findViewById(R.id.divider0).setVisibility(View.VISIBLE);
            }else{
                holder.itemView.findViewById(R.id.divider0).setVisibility(View.INVISIBLE);
            }

            // The listener captures this position's ServiceData, so it is set again on each bind.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(serviceData);
                }
            });

            Utils.setDividersColor(holder.itemView,"principal");

        }else{
            // A null entry only hides the button; the dividers keep whatever state the reused view
            // had.
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void click(ServiceData serviceData){

        // "n" is compared ignoring case, so "N" also blocks the click; a null app string counts as
        // valid because equalsIgnoreCase(null) is false.
        if (!"n".equalsIgnoreCase(Globals.getAppString("uservalid"))) {

            Intent next = Utils.getNext(activity, 0, serviceData);
            if (next != null) {
                // Settings screens get the configstart extra set to true.
                if (serviceData.getType().equals("settings"))
                    next.putExtra("configstart", true);
                // Started with startActivity, so no result comes back to this screen.
                activity.startActivity(next);
            }
        }else{
            // Posting to a handler on the main looper makes the toast run on the UI thread
            // wherever click is called from.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    CustomToastUtils.getInstance().makeToast(App.getAppContext(),activity.getString(R.string.email_device_not_active),Toast.LENGTH_SHORT).show();
                }
            };
            mainHandler.post(myRunnable);

        }
    }
}
