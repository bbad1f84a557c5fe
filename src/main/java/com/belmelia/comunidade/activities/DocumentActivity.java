/*
 * Shows documents grouped by descript, with a horizontal strip of descript images above a list of
 * the selected descript's documents. onCreate reads the intent extras, starts the drawer setup in
 * an AsyncTask and asks the server for the descripts. CommCall stores the parsed reply in Globals,
 * then posts resetScreen to the main thread. resetScreen builds the strip with fill_with_data and
 * selects an entry either by position or by the descriptsid extra. Each DescriptDetail adds one
 * ListaDocs row per non-null image, up to three. When the descriptsdetailsid and fileid extras
 * match a row, the list scrolls to it and opens it.
 */
package com.belmelia.comunidade.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.data.Data;
import com.belmelia.comunidade.data.ListaDocs;
import com.belmelia.comunidade.descripts.Descript;
import com.belmelia.comunidade.descripts.DescriptDetail;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listadapters.ListsDocumentsAdapter;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;
import com.belmelia.comunidade.utils.XmlParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentActivity extends NavigationDrawerActivityBase implements ICommFeedback {

    /**
     * Index of the descript selected by default; also the fallback when selecting by id fails.
     */
    private int current = 0;

    HorizontalAdapter horizontalAdapter;
    RecyclerView horizontal_recycler_view;

    /**
     * Strip items; the same list is held by horizontalAdapter, so setSelected changes show after
     * notifyDataSetChanged.
     */
    private List<Data> data;
    /**
     * Rebuilt as a new list on every selection and handed to a fresh ListsDocumentsAdapter.
     */
    private List<ListaDocs> lstdata;
    private String descriptsId;
    private String descriptsDetailsId;
    private String fileid;
    private String labelId;

    /**
     * ServiceData from the intent, passed to the colour helpers, the drawer and the list adapter;
     * resetScreen checks it for null.
     */
    private ServiceData father;

    public DocumentActivity() {
        this.lstdata = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_document);
        labelId = getIntent().getStringExtra("labelid");
        descriptsId = getIntent().getStringExtra("descriptsid");
        descriptsDetailsId = getIntent().getStringExtra("descriptsdetailsid");
        fileid = getIntent().getStringExtra("fileid");
        father = (ServiceData) getIntent().getSerializableExtra("servicedata");

        // The panel stays up until resetScreen hides it, after the descripts arrive.
        LoadingPanelUtil.showPanel(this);
        // The drawer is set up through prepareDocumentTask while the server request below is
        // running.
        new prepareDocumentTask().execute();


        String titulo = getIntent().getStringExtra("titulo");
        String descid = getIntent().getStringExtra("descid");

        Utils.setPageImages(this);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(titulo);
        ColorUtils.setTitleColor(txtTitle,father,"documento");

        // CommCall reacts only to the action "loaddescripts"; this screen is drawn only once that
        // reply is handled.
        DataComm.getDescripts(this, PreferencesUtil.getCustomer(this), descid);
    }

    private void resetScreen() {


        horizontal_recycler_view = (RecyclerView) findViewById(R.id.toolbarareas);

        LoadingPanelUtil.hidePanel(this);

        TextView txtVw = (TextView) findViewById(R.id.txtTitle);

        View iv = findViewById(R.id.imgdivider);
        iv.setVisibility(View.VISIBLE);

        // When father is present, its title replaces the "titulo" extra set in onCreate.
        if (txtVw != null && father!=null) {
            txtVw.setText(father.getTitle());
        }

        data = fill_with_data();
        // With no descripts the screen closes. The return keeps the empty list from being indexed
        // below.
        if (data.size() == 0) {
            CustomToastUtils.getInstance().makeToast(this, getString(R.string.info_soon_ready), Toast.LENGTH_LONG);
            finish();
            return;
        }

        horizontalAdapter = new HorizontalAdapter(data, getApplication());

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(DocumentActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManagaer);
        horizontal_recycler_view.setAdapter(horizontalAdapter);

        // Without a descriptsid extra, the entry at current is selected; otherwise the entry
        // matching that id is selected.
        if (descriptsId == null)
            setListDataByPos(current);
        else
            setListDataById(Long.valueOf(descriptsId));
    }

    /**
     * Deselects every item, marks only pos as selected, refreshes the strip and rebuilds the
     * document list. Example: a detail with image1 and image3 set adds two rows, each with the
     * descript title, the detail title as subtitle and that image's description.
     */
    private void setListDataByPos(int pos) {
        Data selData = data.get(pos);
        for (Data d : data) {
            d.setSelected(false);
        }
        selData.setSelected(true);
        horizontalAdapter.notifyDataSetChanged();
        lstdata = new ArrayList<>();
        Descript descript = selData.getData();
        for (DescriptDetail dt : selData.getData().getDetails()) {
            if (dt.getImage1() != null) {
                ListaDocs ld = new ListaDocs();
                ld.setTitulo(descript.getTitle());
                ld.setSubtitulo(dt.getTitle());
                ld.setDoctitle(dt.getImage1Description());
                ld.setDoc(dt.getImage1());
                lstdata.add(ld);
            }
            if (dt.getImage2() != null) {
                ListaDocs ld = new ListaDocs();
                ld.setTitulo(descript.getTitle());
                ld.setSubtitulo(dt.getTitle());
                ld.setDoctitle(dt.getImage2Description());
                ld.setDoc(dt.getImage2());
                lstdata.add(ld);
            }
            if (dt.getImage3() != null) {
                ListaDocs ld = new ListaDocs();
                ld.setTitulo(descript.getTitle());
                ld.setSubtitulo(dt.getTitle());
                ld.setDoctitle(dt.getImage3Description());
                ld.setDoc(dt.getImage3());
                lstdata.add(ld);
            }
        }
        ListView l = (ListView) findViewById(R.id.lvDocuments);
        ((TextView) findViewById(R.id.txttitulo)).setText(descript.getTitle());
        ColorUtils.setTitleColor((TextView) findViewById(R.id.txttitulo),father,"documento");
        ColorUtils.setTitleColor(findViewById(R.id.separator),father,"documento");
        l.setAdapter(new ListsDocumentsAdapter(DocumentActivity.this, lstdata, father));
    }

    /**
     * Same as setListDataByPos, but selects by descript id and can jump to one file. If no id
     * matches, selData stays null; the NullPointerException caught below then falls back to
     * setListDataByPos(current). Any other NullPointerException in the body takes the same
     * fallback.
     */
    private void setListDataById(long id) {
        try {
            Data selData = null;
            ListaDocs scrolldoc = null;
            // Missing extras are replaced so that the equals calls below always get a non-null
            // argument.
            String descrdetailid = descriptsDetailsId == null ? "" : descriptsDetailsId;
            String fileid = this.fileid == null ? "" : this.fileid;

            for (Data d : data) {
                // Every item is deselected; if several ids match, the last one wins.
                if (d.getId() == id) {
                    selData = d;
                }
                d.setSelected(false);
            }
            selData.setSelected(true);
            horizontalAdapter.notifyDataSetChanged();
            lstdata = new ArrayList<>();
            Descript descript = selData.getData();
            for (DescriptDetail dt : selData.getData().getDetails()) {
                // A detail is active when its id, as a string, equals the requested detail id.
                boolean active = dt.getId().toString().equals(descrdetailid);
                if (dt.getImage1() != null) {
                    ListaDocs ld = new ListaDocs();
                    ld.setTitulo(descript.getTitle());
                    ld.setSubtitulo(dt.getTitle());
                    ld.setDoctitle(dt.getImage1Description());
                    ld.setDoc(dt.getImage1());
                    lstdata.add(ld);
                    // A later matching image in the same loop overrides an earlier one.
                    if (active && dt.getImage1().getId().equals(fileid))
                        scrolldoc = ld;
                }
                if (dt.getImage2()!=null) {
                    ListaDocs ld = new ListaDocs();
                    ld.setTitulo(descript.getTitle());
                    ld.setSubtitulo(dt.getTitle());
                    ld.setDoctitle(dt.getImage2Description());
                    ld.setDoc(dt.getImage2());
                    lstdata.add(ld);
                    if (active && dt.getImage2().getId().equals(fileid))
                        scrolldoc = ld;
                }
                if (dt.getImage3()!=null) {
                    ListaDocs ld = new ListaDocs();
                    ld.setTitulo(descript.getTitle());
                    ld.setSubtitulo(dt.getTitle());
                    ld.setDoctitle(dt.getImage3Description());
                    ld.setDoc(dt.getImage3());
                    lstdata.add(ld);
                    if (active && dt.getImage3().getId().equals(fileid))
                        scrolldoc = ld;
                }
            }
            ListView l = (ListView) findViewById(R.id.lvDocuments);
            ((TextView) findViewById(R.id.txttitulo)).setText(descript.getTitle());
            ColorUtils.setTitleColor((TextView) findViewById(R.id.txttitulo),father,"documento");
            ColorUtils.setTitleColor(findViewById(R.id.separator),father,"documento");
            ListsDocumentsAdapter adapter = new ListsDocumentsAdapter(DocumentActivity.this, lstdata, father);
            l.setAdapter(adapter);
            // The list scrolls and the document opens only when both the detail and the file
            // matched.
            if (scrolldoc!=null) {
                adapter.scrollToPosition(l, scrolldoc);
                adapter.DocumentClicked(scrolldoc);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            setListDataByPos(current);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    /**
     * Creates one Data per descript, in Globals order, and marks the one at index current as
     * selected. Example: with current 0 and three descripts, only the first is selected.
     */
    public List<Data> fill_with_data() {

        List<Data> data = new ArrayList<>();
        List<Descript> descripts = Globals.getDescripts();
        int i = 0;
        for (Descript descript : descripts) {
            Data dataitem = new Data(descript.getId(), descript.getImage1(), descript.getTitle(), i == current);
            dataitem.setData(descript);
            data.add(dataitem);
            i++;
        }
        return data;
    }

    @Override
    public void CommCall(String action, boolean result, Object data) {
        // Parsing runs on the calling thread, and only resetScreen, which touches views, is posted
        // to the main looper. On failure the activity closes with a message.
        if (action.equals("loaddescripts")) {
            if (result) {
                Globals.setDescripts(XmlParserUtils.getInstance().parseDocumentsListXML((String) data));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resetScreen();
                    }
                });
            } else {
                Utils.finishAndClose(this, "Não foi possível comunicar com o servidor", true);
            }
        }
    }

    /**
     * Its only job is to run onCreateDrawer(father) off the calling thread; it returns nothing.
     */
    private class prepareDocumentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... lists) {
            onCreateDrawer(father);
            return null;
        }
    }


/**
 * An inner, non-static class, so it can reach father and setListDataByPos of the activity.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

    List<Data> horizontalList = Collections.emptyList();
    Context context;

public class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView txtview;

    public MyViewHolder(View view) {
        super(view);

        imageView = (ImageView) view.findViewById(R.id.imageview);

        txtview = (TextView) view.findViewById(R.id.txtview);
        // The label colour is set once, when the holder is created, using father.
        ColorUtils.setTitleColor(txtview,father,"documento");

        }
    }

    public HorizontalAdapter(List<Data> horizontalList, Context context) {

        this.horizontalList = horizontalList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_horizontal_images, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        boolean select = horizontalList.get(position).isSelected();
        if (horizontalList.get(position).getData().getImage1()!=null) {
            horizontalList.get(position).getData().getImage1().load(ImageUtils.getImageViewSetter(holder.imageView));
        }
        // The selected item is darkened with a grey multiply. Others get a white multiply, which
        // leaves the image unchanged and clears any tint left on a recycled holder.
        if (select && holder != null && holder.imageView != null) {
            holder.imageView.setColorFilter(Color.rgb(175, 175, 175), PorterDuff.Mode.MULTIPLY);
        } else {
            if (holder.imageView != null)
                holder.imageView.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
        }

        holder.txtview.setText(horizontalList.get(position).getTxt());

        // Tapping an image selects that position. setListDataByPos rebuilds the document list and
        // calls notifyDataSetChanged, which redraws the highlights.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Selected = horizontalList.get(position).getTxt().toString();
                setListDataByPos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }


}
}
