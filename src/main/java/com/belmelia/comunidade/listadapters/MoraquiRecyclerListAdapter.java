/*
 * Shows a list of codes as rows with a label, the code text and a QR image, plus an add tile for
 * every null entry in the list. getItemViewType picks the view type from whether the entry is
 * null, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills item rows and
 * wires clicks on both kinds to the listener set through setOnMoraquiClickListener: item rows
 * report their code, and the add tile asks to open a capture.
 */
package com.belmelia.comunidade.listadapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.WriterException;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.Moraqui;

import java.util.List;

public class MoraquiRecyclerListAdapter extends RecyclerView.Adapter {
    private static final int ITEM_TYPE = 0;
    private static final int ADD_TYPE = 1;

    private List<Moraqui> data;
    private OnMoraquiClickListener onMoraquiClickListener;

    public MoraquiRecyclerListAdapter(List<Moraqui> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int itemTypeId) {
        View view;
        // Any type other than ITEM_TYPE gets the add layout, whose only binding is its click
        // handler.
        if (itemTypeId == ITEM_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_capture_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_capture_add, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == ITEM_TYPE) {
            final Moraqui item = getItem(position);
            TextView txtLabel = (TextView) holder.itemView.findViewById(R.id.txtCaptureLabel);
            TextView txtCode = (TextView) holder.itemView.findViewById(R.id.txtCaptureCode);
            ImageView imgQRCode = (ImageView) holder.itemView.findViewById(R.id.imgCaptureQR);

            txtLabel.setTextColor(Color.BLACK);
            txtLabel.setText(item.getLabel());

            txtCode.setTextColor(Color.BLACK);
            txtCode.setText(item.getCode());

            // The QR bitmap is encoded again on each bind at a size of 100; a null result from
            // generateQRCode leaves the image empty.
            imgQRCode.setImageBitmap(generateQRCode(item.getCode(), 100));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is read when the click happens, so one set after binding still
                    // receives clicks; with none set, the click is ignored.
                    if (onMoraquiClickListener != null) {
                        onMoraquiClickListener.onOpenQRCode(item.getCode());
                    }
                }
            });

        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (onMoraquiClickListener != null) {
                        onMoraquiClickListener.onOpenCapture();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot in the list is shown as the add tile rather than read as an item.
        return data.get(position) != null ? ITEM_TYPE : ADD_TYPE;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns null for a null value, for the exact string "OUT_OF_BOUNDS", and when encoding
     * throws WriterException after printing its trace; otherwise returns the bitmap from
     * QRGEncoder, with size passed as its dimension.
     */
    public Bitmap generateQRCode(String value, int size) {
        Bitmap bmp = null;
        String qrCodeData;

        if (value == null) return null;

        try {
            qrCodeData = value;

            if (qrCodeData.equals("OUT_OF_BOUNDS")) return null;

            // init the qrgEncoder
            QRGEncoder qrgEncoder = new QRGEncoder(qrCodeData, null, "TEXT_TYPE", size);
            // Get the bitmap
            bmp = qrgEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private Moraqui getItem(int position) {
        return data.get(position);
    }

    public void setOnMoraquiClickListener(OnMoraquiClickListener onMoraquiClickListener) {
        this.onMoraquiClickListener = onMoraquiClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnMoraquiClickListener {
        void onOpenCapture();

        void onOpenQRCode(String value);
    }
}
