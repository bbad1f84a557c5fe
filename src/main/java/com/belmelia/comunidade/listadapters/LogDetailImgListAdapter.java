/*
 * Shows a list of ImageFile entries as rows of a single image view, with each image loaded through
 * the ImageFile's own load call and a setter bound to that row's view.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.utils.ImageUtils;

import java.util.List;

public class LogDetailImgListAdapter extends ArrayAdapter<ImageFile> {

    private List<ImageFile> items = null;
    private final Activity context;

    public LogDetailImgListAdapter(Activity context, List<ImageFile> field) {
        super(context, R.layout.listlogdetailimg, field);

        this.context=context;
        setItems(field);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // With a null root, attachToRoot has no effect and the XML root layout params are dropped;
        // a new row is inflated on each call.
        View rowView=inflater.inflate(R.layout.listlogdetailimg, null,true);

        ImageFile  p= items.get(position);
        ImageView imageView =(ImageView)rowView.findViewById(R.id.photoviewer);
        // Loading is handed to the ImageFile, and the setter fills in this row's image view.
        p.load(ImageUtils.getImageViewSetter(imageView));

        return rowView;
    }


    public void refresh () {
        notifyDataSetChanged();
    }


    public List<ImageFile> getItems() {
        return items;
    }

    public void setItems(List<ImageFile> items) {
        // Only swaps this field; ArrayAdapter keeps counting the list given to the constructor.
        this.items = items;
    }
}
