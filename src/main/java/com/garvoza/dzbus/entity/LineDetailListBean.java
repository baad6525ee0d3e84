package com.garvoza.dzbus.entity;

/**
 * One station of a line. Two beans are equal when they name the same station at the same point,
 * so a station sent again in a later response is recognised.
 */
public class LineDetailListBean {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Whether the map still has to draw a marker for it; true until the caller says otherwise.
     */
    private transient boolean needDraw = true;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isNeedDraw() {
        return needDraw;
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LineDetailListBean)) {
            return false;
        }
        LineDetailListBean other = (LineDetailListBean) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (lat ^ (lat >>> 32));
        result = 31 * result + (int) (lng ^ (lng >>> 32));
        return result;
    }
}
