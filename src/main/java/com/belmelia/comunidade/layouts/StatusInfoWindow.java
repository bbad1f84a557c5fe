/*
 * Supplies the contents of Google Maps info windows for markers whose tag holds a StatusRequest.
 * For each marker shown it inflates infowindow_status, puts the request's rid in the description
 * and its type in the type text, and tints the details icon black. The map keeps its default
 * window frame.
 */
package com.belmelia.comunidade.layouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.objects.StatusRequest;

public class StatusInfoWindow implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public StatusInfoWindow(Context context) {
        this.context = context;
    }

    // This defines the contents within the info window based on the marker
    @Override
    public View getInfoContents(Marker marker) {
        // The context must be an Activity, because its layout inflater is used here; the
        // constructor accepts any Context, but this cast throws for anything else.
        View infoView = ((Activity)context).getLayoutInflater().inflate(R.layout.infowindow_status, null);

        TextView txtDescription = (TextView)infoView.findViewById(R.id.txtDescription);
        TextView txtTipo = (TextView)infoView.findViewById(R.id.txtTipo);

        ImageView detailsIconView = (ImageView) infoView.findViewById(R.id.logdetailsicon);
        int primaryColor = Color.BLACK;
        Drawable detailsIcon = detailsIconView.getDrawable();
        detailsIcon.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);

        // The marker's tag must be a StatusRequest set when the marker was added; a tag of any
        // other type makes this cast throw.
        StatusRequest request = (StatusRequest) marker.getTag();
        txtDescription.setText(request.getRid());
        txtTipo.setText(request.getType());
        return infoView;
    }

    // This changes the frame of the info window; returns null here so frame stays the same.
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
