/*
 * An item that reports its view type and builds its own View, which may reuse convertView and is
 * inflated against root.
 */
package com.belmelia.comunidade.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ParticipoQuestionsItem {
    int getViewType();
    View getView(LayoutInflater inflater, View convertView, ViewGroup root);
}
