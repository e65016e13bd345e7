/*
 * ORMLite entity for the Scans table, recording a scanned tag with name, position, time,
 * completion flag, weight and a geocoded address. setAddress fills the four address columns from
 * the stored coordinates, so latitude and longitude must be set first. The Address it keeps is not
 * a column and is not persisted.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "Scans")
public class Scan {
    /**
     * ORMLite assigns this on insert; a new unsaved Scan has 0.
     */
    @DatabaseField(generatedId = true)
    public int scanId;
    @DatabaseField
    String tag;
    @DatabaseField
    String name;
    @DatabaseField
    Double latitude;
    @DatabaseField
    Double longitude;
    @DatabaseField
    Date date;
    @DatabaseField
    boolean completed;
    /**
     * Matches the field name ORMLite uses as the default column name, so queries on completion can
     * use this constant.
     */
    public static final String COMPLETED ="completed";
    @DatabaseField
    double weight;

    @DatabaseField
    public String streetAddress;
    @DatabaseField
    public String country;
    @DatabaseField
    public String locality;
    @DatabaseField
    public String postalCode;

    /**
     * Has no DatabaseField annotation, so it is lost when a Scan is reloaded.
     */
    Address lastAddress;

    public int getScanId() {
        return scanId;
    }

    public void setScanId(int scanId) {
        this.scanId = scanId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Lookup failures, including a null coordinate failing to unbox, are caught and leave the
     * address fields unchanged.
     */
    public void setAddress(Application context){
        try {
            Double latitude = getLatitude();
            Double longitude = getLongitude();
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);


            if (addresses.size() > 0) {
                lastAddress = addresses.get(0);
                if (lastAddress != null) {
                    if (lastAddress.getLocality()!=null)
                        locality = lastAddress.getLocality();
                    // The subthoroughfare is used only when a thoroughfare exists, so S and T
                    // become "S T".
                    if (lastAddress.getThoroughfare()!=null) {
                        streetAddress = lastAddress.getThoroughfare();
                        if (lastAddress.getSubThoroughfare() != null)
                            streetAddress = lastAddress.getSubThoroughfare() + " " + streetAddress;
                    }
                    if (lastAddress.getPostalCode()!=null)
                        postalCode = lastAddress.getPostalCode();
                    if (lastAddress.getCountryName()!=null)
                        country = lastAddress.getCountryName();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace(); // getFromLocation() may sometimes fail
        }
    }
}
