/*
 * Renders the fields of a status request read-only, choosing a layout per field type code.
 * getItemViewType maps each type to a layout resource id, onCreateViewHolder inflates that id
 * directly, and onBindViewHolder fills the views of that layout from the field's title and value.
 * The value's Java type depends on the code: a String for date, time, photo and text fields, and a
 * List<String> for option fields. Item ids come from the field id, so rows keep stable ids across
 * rebinds.
 */
package com.belmelia.comunidade.listadapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.objects.StatusField;

import java.util.List;

public class StatusDetailRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final int FIRST_IMAGE = 0;
    private static final int SECOND_IMAGE = 1;
    private static final int THIRD_IMAGE = 2;

    private List<StatusField> data;

    public StatusDetailRecyclerViewAdapter(List<StatusField> data) {
        this.data = data;

        // Stable ids make RecyclerView match rows by getItemId, which requires each field's id to
        // be a unique numeric string.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int itemTypeId) {
        // itemTypeId is the layout resource returned by getItemViewType, not a small index.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemTypeId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final StatusField status = getItem(position);
        TextView txt = holder.itemView.findViewById(R.id.layout_title);

        txt.setText(status.getTitle());
        // Every row type shares the layout_title view, styled here before the per-type switch; the
        // size call in sp a few lines down takes effect over this one.
        txt.setTextSize(16);
        txt.setPadding(15,0,15,0);
        txt.setSingleLine(false);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txt.setTypeface(txt.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());
        txt.setTextColor(Color.BLACK);

        switch (status.getType()) {
            case "P": //PROGRAMÁVEL
                break;
            case "V": //VISUAL
                // Visual fields keep the title but drop its left padding.
                txt = holder.itemView.findViewById(R.id.layout_title);
                txt.setPadding(0,0,15,0);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case "D": //DATA
            case "H": //"HORA":
                txt = holder.itemView.findViewById(R.id.txt_text);
                txt.setPadding(15,0,15,0);
                txt.setTextColor(Color.BLACK);
                // Disabled so the value is display-only; a null value clears text left by a reused
                // row.
                txt.setEnabled(false);
                String value = (String) status.getValue();
                if (value != null) {
                    txt.setText(value);
                } else txt.setText("");
                break;
            case "I": //FOTO
                ImageView view = holder.itemView.findViewById(R.id.img_photo_1);

                if (status.getValue() != null) {
                    // The value is a Base64 string of encoded image bytes; if BitmapFactory cannot
                    // decode them it returns null, and the view stays visible but empty. A null
                    // value hides the photo instead.
                    byte[] decodedString = Base64.decode((String) status.getValue(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    view.setImageBitmap(decodedByte);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case "S": //SIMPLE:
            case "T": // TEXTO
            case "N": // CONSIDERADO TEXTO SIMPLES
                txt = holder.itemView.findViewById(R.id.txt_text);
                txt.setPadding(15,0,15,0);
                txt.setTextColor(Color.BLACK);
                txt.setEnabled(false);

                String simpletext = (String) status.getValue();
                if (simpletext != null && !simpletext.isEmpty()) {
                    txt.setText(simpletext);
                } else txt.setText("");
                break;
            case "O": // OPTION
            case "M": //MULTIPLE_ANSWER
                // Option values must be a List<String>; each option becomes a new TextView in
                // lnrOptions.
                List<String> options = (List<String>)status.getValue();
                LinearLayout layout = holder.itemView.findViewById(R.id.lnrOptions);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Earlier options are removed first, because a reused row would otherwise keep
                // them and show both lists.
                if (layout.getChildCount() > 0) {
                    layout.removeAllViews();
                }
                for(String opt : options) {
                    txt = new TextView(holder.itemView.getContext());
                    txt.setPadding(15,0,15,0);
                    txt.setText(opt);
                    txt.setTextColor(Color.BLACK);
                    layout.addView(txt);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        // Long.parseLong throws NumberFormatException for an id that is not a plain decimal
        // number; for example, "42" gives 42.
        return Long.parseLong(data.get(i).getId());
    }

    @Override
    public int getItemViewType(int position) {
        final StatusField status = getItem(position);
        // Type codes here must match the cases in onBindViewHolder, since the layout chosen here
        // decides which view ids that method finds.
        switch (status.getType()) {
            case "P": //PROGRAMÁVEL
                return R.layout.adapter_process_programmable;
            case "V": //VISUAL
                return R.layout.adapter_process_visual;
            case "D": //DATA
            case "H": //"HORA":
                return R.layout.adapter_process_datetime;
            case "I": //FOTO
                return R.layout.adapter_status_photo;
            case "S": //SIMPLE:
            case "T": // TEXTO
            case "N": // CONSIDERADO TEXTO SIMPLES
                return R.layout.adapter_detail_text_simple;
            case "M": //MULTIPLE_ANSWER
            case "O":  // OPTION
                return R.layout.adapter_process_options;
            default:
                break;
        }
        // Unknown codes fall back to an empty layout; the switch in onBindViewHolder has no case
        // for them.
        return R.layout.adapter_process_empty;
    }

    /**
     * Returns the adapter's own list, so changes to it need a notify call before they show.
     */
    public List<StatusField> getData() {
        return this.data;
    }

    private void resetImageVisibility(ImageView... images) {
        for (ImageView image : images) {
            image.setVisibility(View.GONE);
        }
    }

    private void ImagesVisibility(ImageView image1, ImageView image2, ImageView image3, ImageView image4, boolean horizontalpositioning) {
        image1.setVisibility(View.VISIBLE);
        image4.setVisibility( horizontalpositioning ? View.VISIBLE : View.GONE);
        image2.setVisibility( horizontalpositioning ? View.GONE : View.VISIBLE);
        image3.setVisibility( horizontalpositioning ? View.GONE : View.VISIBLE);
    }

    private StatusField getItem(int position) {
        return data.get(position);
    }

    public int getItemPosition(StatusField field) {
        // Finds a field by equals, returning -1 when it is not in the list.
        return data.indexOf(field);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
