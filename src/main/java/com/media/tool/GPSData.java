package com.media.tool;

/**
 * One GPS sample of a video track. coordType is the 2-bit type from the sample: 0 (GCoord),
 * 1 (BCoord) or COORD_TYPE_GPS (both bits set); latitude and longitude in degrees, altitude, angle
 * and speed as recorded.
 */
public class GPSData {
    public static final int COORD_TYPE_GPS = 3;

    public int time;
    public double latitude;
    public double longitude;
    public int coordType;
    public int altitude;
    public int angle;
    public int speed;

    @Override
    public String toString() {
        return "GPSData{time=" + time + ", lat=" + latitude + ", lng=" + longitude + ", type=" + coordType
                + ", alt=" + altitude + ", angle=" + angle + ", speed=" + speed + "}";
    }
}
