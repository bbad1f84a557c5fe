/*
 * Shows FieldValue entries as title and value rows, with both texts coloured using the "status"
 * settings and no parent ServiceData.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.services.FieldValue;
import com.belmelia.comunidade.utils.ColorUtils;

import java.util.List;

public class LogDetailListAdapter  extends ArrayAdapter<FieldValue> {

    private List<FieldValue> items = null;
    private final Activity context;

    public LogDetailListAdapter(Activity context, List<FieldValue> field) {
        super(context, R.layout.listlogdetail, field);

        this.context=context;
        setItems(field);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A new row is inflated each time with no parent, so convertView is never reused.
        View rowView=inflater.inflate(R.layout.listlogdetail, null,true);

        FieldValue  p= items.get(position);
        TextView title= (TextView) rowView.findViewById(R.id.titledata);
        // null is passed as the ServiceData, so only the "status" area colour applies.
        ColorUtils.setLabelColor(title,null,"status");
        title.setText(p.getTitle());
        TextView content= (TextView) rowView.findViewById(R.id.textdata);
        // Only the first value is shown. With no values the text stays as inflated.
        if(p.getValues().size()>0)
            content.setText(p.getValues().get(0));
        // The colour is applied to the value text even when no value was set.
        ColorUtils.setLabelColor(content,null,"status");

        return rowView;
    }


    public void refresh () {
        notifyDataSetChanged();
    }


    public List<FieldValue> getItems() {
        return items;
    }

    public void setItems(List<FieldValue> items) {
        this.items = items;
    }
}
