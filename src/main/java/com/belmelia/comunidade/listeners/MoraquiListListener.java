/*
 * A callback that hands a list of Moraqui objects to its implementer.
 */
package com.belmelia.comunidade.listeners;

import com.belmelia.comunidade.data.Moraqui;

import java.util.List;

public interface MoraquiListListener {
    void onTaskListener(List<Moraqui> moraquiList);
}
