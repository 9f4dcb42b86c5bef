package com.mob.bbssdk.model;

import java.io.Serializable;
import java.util.Objects;

public class BBSPoiItem implements Serializable{

    public String title;

    public double longitude;

    public double latitude;

    public String address;

    public String city;

    public String snippet;

    public BBSPoiItem() {}

    public BBSPoiItem(double lat, double lon, String POITitle) {
        this.latitude = lat;
        this.longitude = lon;
        this.title = POITitle;
    }

    /**
     * Equality uses latitude, longitude and title only. address, city and snippet are ignored.
     * hashCode uses the title alone, which equal items always share (0.0 == -0.0, though their
     * Double hashes differ).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BBSPoiItem)) return false;
        BBSPoiItem otherObj = (BBSPoiItem)o;
        return (latitude == otherObj.latitude && longitude == otherObj.longitude && Objects.equals(title, otherObj.title));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title);
    }
}
