/*
 * Lists survey questions together with separator rows that cannot be clicked. Each item reports
 * its own view type, and getView inflates a header or an entry layout to match, lets the item fill
 * it in, then colours it with the parent ServiceData's "participo" settings. Helpers find
 * questions by id and remove questions by id or headers by title. setQuestionAsAnswered marks a
 * question, refreshes the list and records the answer through DBHelper.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.listeners.ParticipoQuestionsItem;
import com.belmelia.comunidade.objects.ParticipoQuestionEntry;
import com.belmelia.comunidade.objects.ParticipoQuestionHeader;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;

import java.util.List;

/**
 * Esta classe é o adapter para a listar as questões e os seus
 * separadores
 *
 */
public class ListWithSeparatorsAdapter extends BaseAdapter {
    /**
     * These values must match what the items return from getViewType; a type other than 0 or 1
     * makes getView return convertView unchanged.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;

    private List<ParticipoQuestionsItem> items;
    private Context context;

    // The parent object this container is in (Participo)
    private ServiceData father;

    public ListWithSeparatorsAdapter (Context context, List<ParticipoQuestionsItem> items, ServiceData fat) {
        this.items=items;
        this.context=context;
        this.father=fat;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators return false so that taps on them are ignored.
        int viewType = getItemViewType(position);
        return viewType != TYPE_SEPARATOR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The context is cast to Activity, so building the adapter with a non-Activity context
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        int type = getItemViewType(position);
        ViewHolder holder = new ViewHolder();

        switch (type) {
            case TYPE_SEPARATOR:
                // A fresh layout is inflated every time, so a recycled convertView is never
                // reused.
                convertView = inflater.inflate(R.layout.participo_questions_header, parent, false);

                // The item fills the inflated layout with its own getView; the result is only kept
                // in a holder that is not stored anywhere.
                holder.View = items.get(position).getView(inflater, convertView, parent);
                ColorUtils.setTitleColor(convertView.findViewById(R.id.separator),father,"participo");
                // An entry that reports the separator type gets its title written into the
                // separator text.
                if(items.get(position) instanceof ParticipoQuestionEntry){
                    TextView textView = (TextView) convertView.findViewById(R.id.separator);
                    textView.setText(((ParticipoQuestionEntry)items.get(position)).getTitle());
                }

                break;

            case TYPE_ITEM:
                convertView = inflater.inflate(R.layout.participo_questions_entry, parent, false);
                holder.View = items.get(position).getView(inflater, convertView, parent);
                ColorUtils.setLabelColor(convertView.findViewById(R.id.txtTitle),father,"participo");
                break;
        }

        return convertView;
    }

    public static class ViewHolder {
        public View View;
    }

    public ParticipoQuestionEntry getQuestionById(int qId){
        // Ids are compared as strings, so qId 12 is matched against "12".
        String qIdStr = String.valueOf(qId);
        for(ParticipoQuestionsItem pqi: items){
            if(pqi instanceof  ParticipoQuestionEntry){
                ParticipoQuestionEntry pqe = (ParticipoQuestionEntry) pqi;
                if(pqe.getId().equals(qIdStr)){
                    return pqe;
                }
            }
        }
        return null;
    }

    public void removeQuestion (String qID) {

        // Only the first match is removed, and the break is needed because going on with the
        // for-each after remove would throw ConcurrentModificationException; no notify is sent
        // here, so the caller must refresh the list.
        for(ParticipoQuestionsItem pqi: items){
            if(pqi instanceof  ParticipoQuestionEntry){
                ParticipoQuestionEntry pqe = (ParticipoQuestionEntry) pqi;
                if(pqe.getId().equals(qID)){
                    items.remove(pqi);
                    break;
                }
            }
        }
    }

    public void removeSondagem (String sondID) {
        for(ParticipoQuestionsItem pqi: items){
            if(pqi instanceof ParticipoQuestionHeader){
                ParticipoQuestionHeader pqh = (ParticipoQuestionHeader) pqi;

                // Headers are matched by their title, not by an id field.
                if(pqh.getTitle().equals(sondID)){
                    items.remove(pqi);
                    break;
                }
            }
        }
    }

    /**
     * The question is flagged and the list redrawn before the answer is written to the database.
     */
    public void setQuestionAsAnswered (ParticipoQuestionEntry q){
        q.setAnswered(true);
        notifyDataSetChanged();
        DBHelper.get().setQuestionAnswered(q.getSondagemId(),q.getId());
    };


}
