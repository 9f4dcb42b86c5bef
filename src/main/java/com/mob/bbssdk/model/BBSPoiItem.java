package com.mob.bbssdk.model;

import java.io.Serializable;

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
     */
    @Override
    public boolean equals(Object o) {
        BBSPoiItem otherObj = (BBSPoiItem)o;
        return (latitude == otherObj.latitude && longitude == otherObj.longitude && title.equals(otherObj.title));
    }
}
