/*
 * A job's position as a latitude and longitude pair, read by CompleteJobRequest.
 */
package com.ixdarix.Common;

public class Location {
    public double Latitude;
    public double Longitude;

    public Location() {
    }
}
