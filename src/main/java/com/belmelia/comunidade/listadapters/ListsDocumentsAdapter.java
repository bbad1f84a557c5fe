/*
 * Shows ListaDocs rows grouped under subtitles, each row with a document title and a file-type
 * icon. Tapping either the title or the icon opens the document's file through DocumentUtils. Rows
 * are inflated anew on every getView call and read from the field set by setItems, while
 * ArrayAdapter keeps the same list for counting rows.
 */
package com.belmelia.comunidade.listadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.ListaDocs;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.DocumentUtils;
import com.belmelia.comunidade.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ListsDocumentsAdapter  extends ArrayAdapter<ListaDocs> {

    private List<ListaDocs> items = null;
    private final Activity context;
    private ServiceData father;

    public ListsDocumentsAdapter(Activity context, List<ListaDocs> docs, ServiceData father) {
        super(context, R.layout.listdocs, docs);

        this.context=context;
        this.father=father;
        // ArrayAdapter's getCount still counts the list passed to super, so a list given to
        // setItems later should stay in step with it.
        setItems(docs);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // convertView is ignored and a new row is inflated on every call.
        View rowView=inflater.inflate(R.layout.listdocs, parent, false);

        final ListaDocs  p= items.get(position);
        TextView txtsuburt= (TextView) rowView.findViewById(R.id.txtsubtitulo);
        // For subtitles A, A, B the subtitle bar shows on rows 0 and 2 and is hidden on row 1; row
        // 0 always shows it.
        LinearLayout laySubTitle = (LinearLayout) rowView.findViewById(R.id.laySubTitle);
        // the subtitle is only shown when it differs from the previous row's
        if (position != 0 && p.getSubtitulo().equals(items.get(position-1).getSubtitulo()))
            laySubTitle.setVisibility(View.GONE);
        else
            laySubTitle.setVisibility(View.VISIBLE);
        txtsuburt.setText(p.getSubtitulo());
        final TextView txtdoc= (TextView) rowView.findViewById(R.id.txtdoc);
        txtdoc.setText(p.getDoctitle());
        // father is optional; without it the row keeps the colours from its layout.
        if (father != null) {
            ColorUtils.setTitleColor(txtsuburt,father,"documento");
            ColorUtils.setLabelColor(txtdoc, father,"documento");
        }
        final ImageView imageView=(ImageView)rowView.findViewById(R.id.imgicon);
        // The icon resource is picked from the document by Utils.getFileIcon.
        int rimgid = Utils.getFileIcon (p.getDoc());
        imageView.setImageResource(rimgid);

        // The title and the icon both open the same document at this position.
        txtdoc.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentClicked(position);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentClicked(position);
            }
        });

        return rowView;
    }

    public void DocumentClicked (int index) {
        // An IOException from opening the file is only printed, so the user sees nothing when
        // opening fails.
        File file = items.get(index).getDoc().getFile();
        try {
            DocumentUtils.openFile(this.context,file);
        } catch (IOException e) {
            //TODO: log a exceção (e.printStackTrace();) ou mostrar alguma mensagem ao user
            e.printStackTrace();
        }
    }

    public void DocumentClicked (ListaDocs p) {
        // Same as the index version, but takes the ListaDocs directly instead of looking it up by
        // position.
        File file = p.getDoc().getFile();
        try {

            DocumentUtils.openFile(this.context,file);
        } catch (IOException e) {
            //TODO: log a exceção (e.printStackTrace();) ou mostrar alguma mensagem ao user
            e.printStackTrace();
        }
    }

    public void scrollToPosition (ListView listView, ListaDocs doc) {
        // indexOf relies on ListaDocs.equals and returns -1 when doc is not in the list.
        int index = items.indexOf(doc);
        listView.setSelection(index);
    }

    public void refresh () {
        // Only redraws; any list change must already be made to the shared list.
        notifyDataSetChanged();
    }

    public List<ListaDocs> getItems() {
        return items;
    }

    public void setItems(List<ListaDocs> items) {
        this.items = items;
    }
}
