/*
 * Lists every landmark held by App as a mosaic, under the title of the service passed in
 * "servicedata". Each row shows an image, a title, a synopsis and a directions icon. Tapping the
 * row opens LandmarkDetailActivity with the landmark and the service; tapping the icon opens a
 * maps directions URL in an app the user picks. The inner adapter reads the activity's father
 * field for colours and for the detail extras, so father must be set before resetScreen builds the
 * list.
 */
package com.belmelia.comunidade.activities.landmark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.NavigationDrawerActivityBase;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.Utils;

import java.util.List;

public class MosaicoActivity extends NavigationDrawerActivityBase {

    private List<LandmarkData> entries;
    private ServiceData father;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mosaico);

        // The landmark list comes from App rather than the intent; only the service travels as an
        // extra.
        entries = App.getLandmarkData();
        // getExtras is not null-checked and father is dereferenced just below, so the launching
        // intent must carry a "servicedata" extra.
        father = (ServiceData) getIntent().getExtras().getSerializable("servicedata");

        Utils.setPageImages(this);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(father.getTitle());
        // Uses the same "turismo" key that the rows pass for their title and label colours.
        ColorUtils.setTitleColor(txtTitle, father, "turismo");

        resetScreen();

    }

    private void resetScreen() {

        ListMosaicoAdapter listadapter = new ListMosaicoAdapter(MosaicoActivity.this, entries);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(listadapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.setCurrentActivity(this);
    }

    /**
     * Keeps its own items reference next to the list given to ArrayAdapter. getView reads from
     * items, while the row count comes from the superclass.
     */
    public class ListMosaicoAdapter extends ArrayAdapter<LandmarkData> {

        private List<LandmarkData> items = null;
        private final Activity context;

        public ListMosaicoAdapter(Activity context, List<LandmarkData> itemsIn) {
            super(context, R.layout.listarea, itemsIn);
            this.context = context;
            setItems(itemsIn);
        }

        /**
         * Inflates a fresh row on every call and ignores the recycled view, so scrolling creates
         * new views and listeners each time.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_mosaic, parent, false);

            final LandmarkData landmark = items.get(position);

            ImageView imgLocal = (ImageView) rowView.findViewById(R.id.imgLocal);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            ColorUtils.setTitleColor(txtTitle, father, "turismo");
            TextView txtShortDesc = (TextView) rowView.findViewById(R.id.txtShortDesc);
            ColorUtils.setLabelColor(txtShortDesc, father, "turismo");
            TextView txtDistances = (TextView) rowView.findViewById(R.id.txtDistances);
            ImageView imgMapDirection = (ImageView) rowView.findViewById(R.id.imgMapDirection);

            // The coordinates are strings, and the icon is hidden when either one is null or
            // empty.
            if (landmark.getLongitude() == null || landmark.getLongitude().isEmpty() || landmark.getLatitude() == null || landmark.getLatitude().isEmpty())
                imgMapDirection.setVisibility(View.GONE);
            else
                imgMapDirection.setVisibility(View.VISIBLE);

            // The listener is attached even when the icon is hidden, so the coordinate check is
            // repeated before building the URL.
            imgMapDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (landmark.getLongitude() != null && !landmark.getLongitude().isEmpty() && landmark.getLatitude() != null && !landmark.getLatitude().isEmpty()) {
                        // Latitude "38.7" and longitude "-9.1", for example, give
                        // destination=38.7,-9.1.
                        String uri = "https://www.google.com/maps/dir/?api=1&destination=" + landmark.getLatitude() + "," + landmark.getLongitude();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // A chooser lets the user pick among the apps able to view the URL.
                        startActivity(Intent.createChooser(intent, "Select an application"));

                    }
                }
            });
            ImageFile shortimageFile = landmark.getShortimageFile();

            if (shortimageFile == null) {
                imgLocal.setVisibility(View.GONE);
            } else {
                imgLocal.setVisibility(View.VISIBLE);
                shortimageFile.load(ImageUtils.getImageViewSetter(imgLocal));
            }

            txtTitle.setText(landmark.getTitle());

            txtShortDesc.setText(landmark.getSinopse());
            // The distance text is cleared on every row.
            txtDistances.setText("");

            RelativeLayout square = (RelativeLayout) rowView.findViewById(R.id.square);
            square.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showdata(landmark);
                }
            });


            return rowView;
        }

        private void showdata(LandmarkData landmark) {

            // Guards against a null element in the list before an intent is built.
            if (landmark == null)
                return;

            Intent intent = new Intent(context, LandmarkDetailActivity.class);
            intent.putExtra("landmark", landmark);
            intent.putExtra("servicedata", father);
            context.startActivity(intent);

        }

        public void refresh() {

            // Only notifies the list view; the backing list must already have been changed by the
            // caller.
            notifyDataSetChanged();

        }

        public List<LandmarkData> getItems() {
            return items;
        }

        /**
         * Changes only the list that getView reads; the superclass keeps counting the list passed
         * to the constructor.
         */
        public void setItems(List<LandmarkData> items) {
            this.items = items;
        }

    }
}
