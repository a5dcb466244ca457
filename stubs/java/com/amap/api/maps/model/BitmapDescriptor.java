// Stand-in for the AMap SDK's BitmapDescriptor: a marker icon, kept as a drawable resource id or a
// ready bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only: the resource the map view decodes when it draws the icon. */
    public int getResourceId() {
        return resourceId;
    }
}
