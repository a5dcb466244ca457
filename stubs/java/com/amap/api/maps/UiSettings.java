// Stand-in for the AMap SDK's UiSettings (the map's own controls; kept as flags).
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private int zoomPosition;
    private boolean myLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        this.zoomPosition = position;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
