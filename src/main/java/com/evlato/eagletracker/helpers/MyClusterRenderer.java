/*
 * Draws each clustered map item with the icon that the item itself supplies, and otherwise keeps
 * the default cluster rendering.
 */
package com.evlato.eagletracker.helpers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.evlato.eagletracker.model.MyClusterItem;

public class MyClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {
    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }
    /**
     * The superclass sets up the options first, so the icon set after it is the one used.
     */
    @Override  protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(item.getIcon());
    }
}
