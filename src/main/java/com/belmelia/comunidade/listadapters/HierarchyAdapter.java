/*
 * Spinner adapter for HierarchyString items that shows each item's name in one layout for the
 * closed spinner and in another for the dropdown. Both views reuse convertView when it is given
 * and read the item from the list stored here.
 */
package com.belmelia.comunidade.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.layouts.HierarchyString;

import java.util.ArrayList;
import java.util.List;

public class HierarchyAdapter extends ArrayAdapter<HierarchyString>{
    private Context mContext;
    private List<HierarchyString> hierarchyList = new ArrayList<>();

    public HierarchyAdapter(@NonNull Context context, List<HierarchyString> list)
    {
        // Resource id 0 works because getView and getDropDownView inflate their own layouts, so
        // ArrayAdapter never inflates a resource itself.
        super(context, 0 , list);
        mContext = context;
        // Replaces the empty list from the field initializer with the same list that was handed to
        // ArrayAdapter.
        hierarchyList = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        if(convertView == null)
        {
            // Only a view of the spinner-item layout is expected back as convertView here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hierarchy_simple_spinner_item,parent, false);
        }

        HierarchyString currentItem = hierarchyList.get(position);

        TextView name = convertView.findViewById(R.id.text1);
        name.setText(currentItem.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows use a separate layout from the closed spinner view.
        return getDropDownCustomView(position,convertView,parent);
    }

    public View getDropDownCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hierarchy_spinner_dropdown_item,parent, false);
        }

        HierarchyString currentItem = hierarchyList.get(position);

        TextView name = convertView.findViewById(R.id.text1);
        name.setText(currentItem.getName());

        return convertView;
    }

}
