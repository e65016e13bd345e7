/*
 * An OrmLite-mapped row of the Lifts table holding one weighing: tag, weights, lifter, the time as
 * separate parts and as Dates, the raw record data, position, address parts and status codes. The
 * full constructor sets only the values taken from a record plus position and registration. The
 * database generates the id. The flags, codes and address text keep their defaults until set
 * through the public fields.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One lift read from the weighing machine, as stored in the lift table until it is uploaded.
 */
@DatabaseTable(tableName = "Lifts")
public class Lift {

    /**
     * Assigned by the database when the row is created, so it is 0 on a new object until the
     * object is stored.
     */
    @DatabaseField(generatedId = true)
    public int liftId;
    @DatabaseField
    public boolean completed;
    @DatabaseField
    public String tag;
    /**
     * The weights are boxed Doubles, so a missing value stays null rather than reading as 0.
     */
    @DatabaseField
    public Double tare;
    @DatabaseField
    public Double gross;
    @DatabaseField
    public Double net;
    @DatabaseField
    public String lifter;
    /**
     * These time parts are stored apart from date, and the constructor takes them as given with no
     * range check.
     */
    @DatabaseField
    public int day;
    @DatabaseField
    public int month;
    @DatabaseField
    public int year;
    @DatabaseField
    public int hour;
    @DatabaseField
    public int min;
    @DatabaseField
    public int sec;
    @DatabaseField
    public Date date;
    @DatabaseField
    public Date receivedOn;
    @DatabaseField
    public String crcHex;
    /**
     * Stored as a BYTE_ARRAY column. getSequenceBytes returns this array, and TerbergConnection
     * records it as the last sequence number.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    public byte[] sequence;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;
    @DatabaseField
    public String rawHex;
    @DatabaseField
    public String reg;
    /**
     * These int fields default to 0, and nothing in this class sets them.
     */
    @DatabaseField
    public int blacklisted;
    @DatabaseField
    public int invalid;
    @DatabaseField
    public int tagErrorCode;
    @DatabaseField
    public int weightErrorCode;
    @DatabaseField
    public int userMessage;
    @DatabaseField
    public int sequenceNumber;
    @DatabaseField
    public String printableWeight;
    @DatabaseField
    public String otherInfo;
    @DatabaseField
    public String liftNotes;
    @DatabaseField
    public String locality;
    @DatabaseField
    public String thoroughfare;
    @DatabaseField
    public String subThoroughfare;
    @DatabaseField
    public String postalCode;
    @DatabaseField
    public String country;

    /**
     * OrmLite uses this no-argument constructor to build objects from rows.
     */
    public Lift() {
    }

    /**
     * Takes its values by position. Several neighbours share a type (three Doubles, six ints, two
     * Dates), so swapped arguments still compile.
     */
    public Lift(String tag, Double tare, Double gross, Double net, String lifter, int day, int month, int year,
                int hour, int min, int sec, Date date, Date receivedOn, String crcHex, byte[] sequence,
                Double latitude, Double longitude, String rawHex, String reg) {
        this.tag = tag;
        this.tare = tare;
        this.gross = gross;
        this.net = net;
        this.lifter = lifter;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.date = date;
        this.receivedOn = receivedOn;
        this.crcHex = crcHex;
        this.sequence = sequence;
        this.latitude = latitude;
        this.longitude = longitude;
        this.rawHex = rawHex;
        this.reg = reg;
    }

    public int getLiftId() {
        return liftId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getNet() {
        return net;
    }

    public void setNet(Double net) {
        this.net = net;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change the lift.
     */
    public byte[] getSequenceBytes() {
        return sequence;
    }
}
