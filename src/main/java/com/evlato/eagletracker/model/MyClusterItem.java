/*
 * Holds immutable marker data that the clustering library reads through the ClusterItem getters.
 * getIcon is outside that interface and serves a renderer that draws each item with its own image.
 */
package com.evlato.eagletracker.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A device on the map; MyClusterRenderer draws it with its own icon.
 */
public class MyClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    /**
     * Stored per item, so each device can carry its own marker image instead of a shared default.
     */
    private final BitmapDescriptor icon;

    public MyClusterItem(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
