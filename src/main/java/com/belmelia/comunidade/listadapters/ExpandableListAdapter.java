/*
 * Feeds an ExpandableListView from a list of ExpandableItems, each holding a ServiceData header
 * and its children. Groups and children are looked up by position on every call, and the ids are
 * those plain positions, with hasStableIds returning false. How a child row is filled depends on
 * its group's type string, so the cast in getChildView must match what that group stores.
 * getGroupByType lets callers find a group by type instead of by position.
 */
package com.belmelia.comunidade.listadapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.services.ParticipoOption;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ExpandableItems;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ExpandableItems> items;

    public ExpandableListAdapter(Context context, List<ExpandableItems> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegates to the group, so the count always follows that group's current contents.
        return items.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    /**
     * Linear scan that returns the first group whose type equals gt, or null when none does; a
     * null gt throws NullPointerException because equals is called on it.
     */
    public ExpandableItems getGroupByType(String gt){
        for(ExpandableItems ei: items){
            if(gt.equals(ei.getGroupType()))
                return ei;
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildAt(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are their positions, so they change whenever groups are inserted or removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within their own group, because each one is just the child's
        // position there.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getGroup returns Object, so it is cast back to ExpandableItems to reach the header.
        ServiceData header = ((ExpandableItems) getGroup(groupPosition)).getGroup();
        String headerTitle = header.getTitle();

        // An existing convertView is reused and only its contents are replaced; a new one is
        // inflated only when there is none.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the returned view itself.
            convertView = infalInflater.inflate(R.layout.expandable_list_group_header, parent, false);
        }

        TextView lblTitle = (TextView) convertView.findViewById(R.id.header_title);
        lblTitle.setText(headerTitle);

        ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
        // The header bytes are decoded on every call. Without image bytes the thumbnail is
        // cleared, so a reused view does not keep another group's image.
        if(header.getImage()!=null)
            thumbnail.setImageDrawable(new BitmapDrawable(context.getResources() , BitmapFactory.decodeByteArray(header.getImage(), 0, header.getImage().length)));
        else
            thumbnail.setImageDrawable(null);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String title = "";
        Drawable drawable = null;
        ExpandableItems ei = (ExpandableItems) getGroup(groupPosition);
        // "labels" children are ServiceData whose image bytes, when present, are decoded into a
        // drawable.
        // "participo" children are ParticipoOption with a ready icon. Any other group type shows
        // an empty title and no image.
        if (ei.getGroupType().equals("labels")) {
            ServiceData serviceData = (ServiceData) getChild(groupPosition, childPosition);
            title = serviceData.getTitle();
            if (serviceData.getImage() != null)
                drawable = new BitmapDrawable(context.getResources() , BitmapFactory.decodeByteArray(serviceData.getImage(), 0, serviceData.getImage().length));
        }else if (ei.getGroupType().equals("participo")) {
            ParticipoOption opcao = (ParticipoOption) getChild(groupPosition, childPosition);
            title =opcao.getTitle();
            // A positive count is appended, so a title "Title" with count 3 becomes "Title ( 3 )";
            // a count of zero or less shows the bare title.
            if(opcao.getCount()>0) title+=" ( "+opcao.getCount()+" )";
            drawable = opcao.getIcon();
        }

        // The title and drawable are worked out before the view is inflated or reused, so both
        // paths receive the same values.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_item, parent, false);
        }

        TextView child_title = (TextView) convertView.findViewById(R.id.child_item_title);
        child_title.setText(title);

        ImageView thumbnail = convertView.findViewById(R.id.child_item_thumbnail);
        // With no drawable, the thumbnail is cleared, so a reused view does not keep another
        // child's image.
        thumbnail.setImageDrawable(drawable);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, whatever its group type.
        return true;
    }
}
