/*
 * Turns a weighing-module frame into a Lift. The byte constructor keeps the last 43 bytes of the
 * input plus a parallel array of two-character hex strings. addTerbergData then reads fixed
 * positions of both to fill tag, weights, error flags, lifter, user message, coordinates and date.
 * The other constructors start from placeholder Lifts. The add methods mutate one shared Lift and
 * return the builder for chaining. addTerbergData replaces that Lift entirely, so it must run
 * before addAddress and the other setters.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiftBuilder {

    Lift lift;
    String[] hexArray;
    byte[] bytes;
    Address lastAddress;
    public String reg;
    String hexString;

    /**
     * Placeholder lift: empty tag, zero weights and coordinates, both dates set to now, and
     * sequence bytes 0x01 0x01.
     */
    public LiftBuilder() {

        Date date = new Date();
        Date received = new Date();
        byte[] sequence = new byte[2];
        sequence[0] = 0x01;
        sequence[1] = 0x01;
        lift = new Lift("", 0.0, 0.0, 0.0, "", 0, 0, 0, 0, 0, 0, date, received, "", sequence, 0.0, 0.0, "", "");
    }

    public LiftBuilder(byte[] bytes) {

        // Hex of the whole input, unpadded frame included, is kept for the Lift's raw-data field.
        hexString = TerbergHelper.bytesToHexString(bytes);

        int liftBytesWithoutUnwantedBytes = bytes.length;
        int frameLength = 43;

        // Input must hold at least 43 bytes; with 50 bytes startIndex is 7 and bytes 7 to 49 are
        // kept. With fewer, startIndex is negative and copyOfRange throws.
        int startIndex = liftBytesWithoutUnwantedBytes - frameLength;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.bytes = Arrays.copyOfRange(bytes, startIndex, bytes.length);
        }

        // hexArray[i] is the hex text of this.bytes[i]; addTerbergData relies on both arrays
        // sharing the same positions.
        hexArray = TerbergHelper.bytesToHexArray(this.bytes);

        // Address fields start empty, so addAddress only overwrites the parts the geocoder
        // returns.
        lift = new Lift();
        lift.locality = "";
        lift.subThoroughfare = "";
        lift.thoroughfare = "";
        lift.postalCode = "";
        lift.country = "";
    }

    public LiftBuilder(String rawData) {
        // The \G lookbehind cuts the string into two-character pieces, so "0a1b2c" gives "0a",
        // "1b", "2c"; the pieces are only logged.
        String[] bytesRaw = (rawData).split("(?<=\\G..)");

        for (String b : bytesRaw) {
            Log.d("aaa", b);
        }

        // Only hexArray is filled from the string; this.bytes and hexString are not set by this
        // constructor.
        hexArray = (splitString(rawData));

        lift = new Lift();
        lift.locality = "";
        lift.thoroughfare = "";
        lift.subThoroughfare = "";
        lift.postalCode = "";
        lift.country = "";
    }

    /**
     * Like the no-argument constructor, but with the given tag, registration and coordinates, so
     * addAddress can be used without frame data.
     */
    public LiftBuilder(String tag, String reg, Double latitude, Double longitude) {

        Date date = new Date();
        Date received = new Date();
        byte[] sequence = new byte[2];
        sequence[0] = 0x01;
        sequence[1] = 0x01;
        lift = new Lift(tag, 0.0, 0.0, 0.0, "", 0, 0, 0, 0, 0, 0, date, received, "", sequence, latitude, longitude, "", reg);
    }

    public String[] splitString(String rawData) {

        // Keeps the text starting three characters after the first match of the hex pair sequence
        // 49 6e 64, ignoring case. If no match is found, indexOf gives -1 and the text starts at
        // character 2.
        String newRawData = rawData.substring(rawData.toLowerCase().indexOf("496e64")+3);

        // Fixed at 100 slots: unused slots stay null, and more than 200 characters after the cut
        // would overflow the array.
        String[] array1 = new String[100];

        // An empty-width split that skips the start yields one string per character.
        String[] bytes = newRawData.split("(?!^)");
        int arrayIndex = 0;

        // Joins characters in pairs, so "e64a" gives "e6" and "4a"; an odd trailing character is
        // dropped.
        for (int j = 2; j <= newRawData.length(); j += 2) {

            array1[arrayIndex] = bytes[j - 2]+ bytes[j-1];
            arrayIndex++;

            String a = array1[arrayIndex];
        }

        return array1;
    }

    public LiftBuilder addTag(String tag) {
        lift.setTag(tag);
        return this;
    }

    /**
     * Like the other add methods, this changes the shared Lift, so calling it before
     * addTerbergData has no lasting effect.
     */
    public LiftBuilder addDate(Date date) {
        lift.setDate(date);
        return this;
    }

    public LiftBuilder addNet(Double net) {
        lift.setNet(net);
        return this;
    }

    /**
     * Sets the Lift's reg only; addTerbergData reads the builder's public reg field instead.
     */
    public LiftBuilder addReg(String reg) {
        lift.reg = reg;
        return this;
    }

    /**
     * Reads the coordinates already on the Lift, so it must follow addTerbergData or the
     * coordinate constructor. A lookup failure, or a null coordinate failing to unbox, is caught,
     * and the builder is returned with the address fields unchanged.
     */
    public LiftBuilder addAddress(Application context) {
        try {
            Double latitude = lift.getLatitude();
            Double longitude = lift.getLongitude();
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);

            // Only the first result is used, and only its non-null parts overwrite the empty
            // defaults.
            if (addresses.size() > 0) {
                lastAddress = addresses.get(0);

                if (lastAddress != null) {
                    if (lastAddress.getLocality() != null)
                        lift.locality = lastAddress.getLocality();
                    if (lastAddress.getThoroughfare() != null)
                        lift.thoroughfare = lastAddress.getThoroughfare();
                    if (lastAddress.getSubThoroughfare() != null)
                        lift.subThoroughfare = lastAddress.getSubThoroughfare();
                    if (lastAddress.getPostalCode() != null)
                        lift.postalCode = lastAddress.getPostalCode();
                    if (lastAddress.getCountryName() != null)
                        lift.country = lastAddress.getCountryName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // getFromLocation() may sometimes fail
        }
        return this;
    }

    /**
     * Returns the live instance, so later add calls still change the object already handed out.
     */
    public Lift build() {
        return lift;
    }

    public LiftBuilder addTerbergData() {
        // A null reg becomes empty before it is passed to the new Lift.
        if (reg == null)
            reg = "";

        String crcHex;

        try {
            // Calculates the crc of the received data
            if (bytes != null) {
                // CRC over the whole 43-byte frame, rendered without zero padding, so 0x0A1B
                // becomes "a1b".
                int crc = TerbergHelper.crc16(bytes);
                crcHex = Integer.toHexString(crc);
            } else crcHex = "";
        } catch (Exception ex) {
            SendLog.sendLog("Error", ex.getMessage(), Log.getStackTraceString(ex));
            ex.printStackTrace();
            crcHex = "";
        }

        // Gets the tag from the module
        String[] tagArr = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                // Hex text of frame bytes 6 to 13 joined as the tag, giving 16 characters.
                tagArr = Arrays.copyOfRange(hexArray, 6, 14);
            } catch (Exception ex) {
                SendLog.sendLog("Error", ex.getMessage(), Log.getStackTraceString(ex));
                ex.printStackTrace();
            }
        }

        // Gets the sequence number from the module
        byte[] sequence = new byte[2];
        // Frame bytes 0 and 1 become the Lift's sequence bytes; PreviousLift later reads them as
        // one big-endian number.
        sequence[0] = bytes[0];
        sequence[1] = bytes[1];

        // Gets the tag and weight values
        String tag = TextUtils.join("", tagArr);
        // Each weight is two bytes read as one hex number and divided by 10, so "01" and "f4" give
        // 0x01F4 = 500, which becomes 50.0.
        Double net = getDouble(hexArray, 15, 17);
        Double gross = getDouble(hexArray, 17, 19);
        Double tare = getDouble(hexArray, 19, 21);

        // Checks if the tag is blacklisted and the weight is invalid
        byte tagError = bytes[14];
        byte weightErrorBit = bytes[21];
        // The tag counts as blacklisted only when byte 14 is exactly 1.
        int blacklisted = tagError == 1 ? 1 : 0;
        // Bytes are signed, so only values 1 to 3 mark the weight invalid; values from 0x80 upward
        // are negative and do not.
        int invalid = weightErrorBit >= 1 && weightErrorBit <= 3 ? 1 : 0;

        // Gets the lifter number
        String lifter = getLifter(hexArray[22]);

        // Gets the user message
        String userMsgBits = String.format("%8s", Integer.toBinaryString(bytes[29] & 0xFF)).replace(' ', '0');
        // Position of the first set bit from the most significant end of byte 29: 0x20 gives
        // "00100000", so 2; a zero byte gives -1.
        int userMsg = userMsgBits.indexOf("1");

        // Calculates the latitude and longitude values
        int mainLat = Integer.valueOf(hexArray[30]);
        // Coordinate fields are read as decimal digits of their hex text, so "51" is 51 degrees,
        // and "12", "34", "56" give 12.3456 minutes, which is 0.20576 degrees. A field containing
        // hex letters makes valueOf throw, and that is not caught here.
        Double latMins = (Double.valueOf(hexArray[31] + "." + hexArray[32] + hexArray[33])) / 60;
        Double latitude = mainLat + latMins;

        // Any hemisphere byte other than 0x4e makes the latitude negative.
        if (!hexArray[34].equalsIgnoreCase("4e")) { // Latitude is in S
            latitude = latitude * -1;
        }

        SendLog.sendLog("LiftBuilder", "latitude " + latitude, "");

        // For example, "01" and "23" give 123 degrees.
        int mainLong = Integer.valueOf(hexArray[35] + hexArray[36]); // Degrees span two fields whose digits are joined
        Double longMins = (Double.valueOf(hexArray[37] + "." + hexArray[38] + hexArray[39])) / 60;
        Double longitude = mainLong + longMins;

        SendLog.sendLog("LiftBuilder", "longitude " + longitude, "");

        // The longitude is negated only for exactly "57"; any other value keeps it positive.
        if (hexArray[40].equals("57")) { // Longitude is in west
            longitude = longitude * -1;
        }

        // Gets the date and time fields
        Date liftDate = getDate(getInt(23), getInt(24) - 1, getInt(25), getInt(26), getInt(27), getInt(28));

        // Date fields, unlike coordinates, are parsed as hex, so "0c" is 12. The month is reduced
        // by one because Calendar months start at 0, and the new Lift replaces any earlier one.
        lift = new Lift(tag, tare, gross, net, lifter, getInt(23),
                (getInt(24) - 1), getInt(25), getInt(26),
                getInt(27), getInt(28), liftDate, new Date(), crcHex, sequence, latitude, longitude, hexString, reg);
        lift.blacklisted = blacklisted;
        lift.invalid = invalid;
        lift.tagErrorCode = tagError;
        lift.weightErrorCode = weightErrorBit;
        lift.userMessage = userMsg;
        // Fixed text is stored here, and printableWeight is cleared, so addPrintableWeight must
        // come after this call.
        lift.otherInfo = "Test info";
        lift.liftNotes = "Test notes";
        lift.printableWeight = "";
        return this;
    }

    public LiftBuilder addSequenceNumber(int sequenceNumber){
        lift.sequenceNumber = sequenceNumber;
        return this;
    }
    
    public LiftBuilder addLifter(String lifter){
        lift.lifter = lifter;
        return this;
    }

    public LiftBuilder addPrintableWeight(String printableWeight){
        lift.printableWeight = printableWeight;
        return this;
    }

    /**
     * The year is two digits offset by 2000. Calendar.set does not clear milliseconds, so the
     * current time's milliseconds carry into the result.
     */
    public Date getDate(int day, int month, int year, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(year + 2000, month, day, hour, min, sec);
        return cal.getTime();
    }

    private int getInt(int loc) {
        // Hex parse of one position, so "1c" gives 28.
        return Integer.parseInt(String.valueOf(hexArray[loc]), 16);
    }

    private double getDouble(String[] hexArray, int start, int end) {
        // Gets the weight bytes from the module
        String[] arr = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            arr = Arrays.copyOfRange(hexArray, start, end);
        }

        String weight = TextUtils.join("", arr);
        // The joined hex must fit an int; below API 9 the array stays empty and parseInt("")
        // throws.
        double weightDouble = Integer.parseInt(weight, 16);
        return (weightDouble / 10);
    }

    private String getLifter(String bit) {

        // The hex text is read as a decimal number; values outside 1 to 9 give an empty string,
        // and text with hex letters throws.
        switch (Integer.valueOf(bit)) {
            case 1:
                return "Lifter 1 (right)";
            case 2:
                return "Lifter 1 (left)";
            case 3:
                return "Lifter 1 (combined)";
            case 4:
                return "Lifter 3 (Triple lift or right)";
            case 5:
                return "Lifter 2 (left)";
            case 6:
                return "Lifter 2 (right)";
            case 7:
                return "Lifter 2 (combined)";
            case 8:
                return "Lifter 3 (left)";
            case 9:
                return "Lifter 3 (combined)";
            default:
                return "";
        }
    }
}
