/*
 * Shows the landmark chosen on the map as a tappable entry, plus a button that opens the whole
 * landmark list. The service comes from the fragment arguments through
 * LandmarksMapFragment.getServiceData, and the map fragment passes each tapped landmark in through
 * setLandmark. showLandmark fills the title, synopsis and image from the current landmark and
 * hides the entry while there is none. Both taps start activities and pass the service, and for
 * the entry also the landmark, as intent extras.
 */
package com.belmelia.comunidade.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.landmark.LandmarkDetailActivity;
import com.belmelia.comunidade.activities.landmark.MosaicoActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.services.LandmarkData;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.ImageUtils;

/**
 * Shows the landmark chosen on the map (image, title, synopsis); tapping it opens
 * LandmarkDetailActivity. Its button opens all the landmarks as a list in MosaicoActivity.
 */
public class LandmarksDetailFragment extends Fragment {

    private View view;
    private ServiceData serviceData;
    private LandmarkData landmark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_landmarks_entry, container, false);

        // serviceData is read before showLandmark runs, because the title and synopsis colours are
        // taken from it.
        serviceData = LandmarksMapFragment.getServiceData(this);

        view.findViewById(R.id.landmark_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail();
            }
        });
        view.findViewById(R.id.btnMosaico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });

        // This covers a landmark that was set before the view existed.
        showLandmark();
        return view;
    }

    /**
     * Called by the map fragment when a marker is tapped.
     */
    public void setLandmark(LandmarkData landmark) {
        this.landmark = landmark;
        // Before onCreateView, view is null, so the landmark is only stored here and onCreateView
        // shows it later.
        if (view != null) {
            showLandmark();
        }
    }

    /**
     * Until a landmark is chosen only the list button shows.
     */
    private void showLandmark() {
        View entry = view.findViewById(R.id.landmark_entry);
        // The entry is hidden rather than cleared, so its click listener cannot fire while no
        // landmark is chosen.
        if (landmark == null) {
            entry.setVisibility(View.GONE);
            return;
        }
        entry.setVisibility(View.VISIBLE);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(landmark.getTitle());
        ColorUtils.setTitleColor(txtTitle, serviceData, "turismo");

        TextView txtShortDesc = (TextView) view.findViewById(R.id.txtShortDesc);
        txtShortDesc.setText(landmark.getSinopse());
        ColorUtils.setLabelColor(txtShortDesc, serviceData, "turismo");

        ImageView imgLocal = (ImageView) view.findViewById(R.id.imgLocal);
        ImageFile image = landmark.getShortimageFile();
        // A landmark without a short image hides the ImageView instead of showing an empty frame.
        if (image == null) {
            imgLocal.setVisibility(View.GONE);
        } else {
            // The previous landmark's picture is cleared first, so it does not stay visible while
            // the new image is being loaded.
            imgLocal.setImageDrawable(null);
            imgLocal.setVisibility(View.VISIBLE);
            image.load(ImageUtils.getImageViewSetter(imgLocal));
        }
    }

    private void showDetail() {
        // This guard repeats the hidden-entry rule, so a click with no landmark starts nothing.
        if (landmark == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LandmarkDetailActivity.class);
        intent.putExtra("landmark", landmark);
        intent.putExtra("servicedata", serviceData);
        startActivity(intent);
    }

    /**
     * MosaicoActivity reads the list the map fragment stored in App, so it waits for that load.
     */
    private void showList() {
        // App's landmark list is filled by LandmarksMapFragment only after the loadlocais reply
        // has been parsed. Until then, a toast asks the user to wait and no activity starts.
        if (App.getLandmarkData() == null) {
            CustomToastUtils.getInstance().makeToast(getActivity(), getString(R.string.wait_a_moment), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(getActivity(), MosaicoActivity.class);
        intent.putExtra("servicedata", serviceData);
        startActivity(intent);
    }
}
