/*
 * Binds a list of ServiceData entries to button rows in a RecyclerView. Each button gets the
 * entry's title, a label colour, an optional shared background from the global structure's
 * "button" config, and the entry's first image as its icon. Tapping the button asks Utils.getNext
 * for an Intent with level 1 and starts it for result with request code 0. When no Intent comes
 * back, a short toast shows the entry type instead. A separate ItemClickListener, if set, is told
 * the adapter position when the row view itself is clicked.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

//Esta classe é o adaptador de uma lista de botões (os botões de uma área de funcionalidade)
//serve para mostrar todas as opções que uma área de funcionalidade disponibiliza numa lista

    public class AreaRecyclerListAdapter extends RecyclerView.Adapter<AreaRecyclerListAdapter.ViewHolder>
    {
        /**
         * The list passed to the constructor is read directly by getItemCount, getItem, getCount
         * and onBindViewHolder.
         */
        private List<ServiceData> items = null;
        private LayoutInflater inflater;
        private final Activity context;
        private ItemClickListener mClickListener;

        public AreaRecyclerListAdapter(Activity context, List<ServiceData> items)
        {
            // Initialize
            this.context = context;
            // Created once from the activity and reused for every row inflated in
            // onCreateViewHolder.
            this.inflater = LayoutInflater.from(context);
            this.items=items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View view = inflater.inflate(R.layout.listarea, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final ServiceData sd = items.get(position);

            holder.button.setText( sd.getTitle());
            // An empty label colour means the entry sets none, so the "pedidos" area colour is
            // applied instead; Color.WHITE is passed to getColor as its fallback value.
            if (!sd.getLabelColor().equals("")) {
                holder.button.setTextColor(ColorUtils.getColor(sd.getLabelColor(), Color.WHITE));
            } else {
                ColorUtils.setLabelColor(holder.button, sd, "pedidos");
            }

            // Globals.getStructure() is checked first because it can be null; the "button" config
            // is used only when it holds a file.
            Config configButton = null;
            if(Globals.getStructure()!=null){
                configButton = Globals.getStructure().getConfig("button");
            }
            if(configButton!=null && configButton.isFile()){
                configButton.getFile().load(ImageUtils.getButtonImageSetter(holder.button,true));
            }

            // Clearing the drawables matters because holders are reused, and a row would otherwise
            // keep the previous entry's icon.
            if (sd.getImageFiles() != null && sd.getImageFiles().size()>0) {
                sd.getImageFiles().get(0).load(ImageUtils.getButtonImageSetter(context, holder.button));
            }else{
                holder.button.setCompoundDrawables(null, null, null, null);
            }

            // A new listener is set on each bind so that it captures this position's ServiceData.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent next = Utils.getNext(context, 1, sd);

                    if (next != null)
                        context.startActivityForResult(next, 0);
                    else {
                        // The toast text is the not_yet_active string with the entry type appended
                        // directly after it.
                        CustomToastUtils.getInstance().makeToast(App.getAppContext(), context.getString( R.string.not_yet_active) + sd.getType(),Toast.LENGTH_SHORT );
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ServiceData getItem(int id) {
            // Throws IndexOutOfBoundsException for an id outside 0..size-1.
            return items.get(id);
        }

        public int getCount() {
            return items.size();
        }

        // Pattern of  an ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final Button button;

            public ViewHolder(View itemView) {
                super(itemView);
                // Clicks on the row view go to mClickListener; taps on the button itself are
                // handled by the listener set in onBindViewHolder.
                button = (Button) itemView.findViewById(R.id.btnText);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is
                // being removed or the layout is pending.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            // Passing null turns off the row-level callback.
            this.mClickListener = itemClickListener;
        }

        public interface ItemClickListener {
            void onItemClick(View view, int position);
        }
    }
