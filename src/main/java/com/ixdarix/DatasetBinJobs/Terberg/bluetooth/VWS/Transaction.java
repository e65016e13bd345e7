/*
 * Parses one comma-separated VWS transaction line into fields by position and turns them into a
 * Lift through LiftBuilder. The constructor fills every field that getNet and toLift read, so
 * those methods depend on it having succeeded. Static constants hold the line framing and two
 * command byte sequences. The static lastTransaction and transactionChecksums are shared by every
 * instance.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth.VWS;

import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.Date;
import java.util.HashSet;

public class Transaction {
    public static final String DELIMITER = "[\\r\\n]+";
    public static final String EOF_INDICATOR = "$GPVWS#\r\n";
    public static final String HEADER = "$GPVWS,";
    public static final byte[] REQUEST_DATA_COMMAND = {0x24, 0x47, 0x50, 0x56, 0x57, 0x53, 0x3F, 0x0D, 0x0A};
    public static final byte[] CLEAR_BUFFER_COMMAND = {0x24, 0x47, 0x50, 0x56, 0x57, 0x53, 0x2D, 0x0D, 0x0A};
    public static String lastTransaction = "";
    public static HashSet<Integer> transactionChecksums = new HashSet<>();
    String string;
    String header;
    String type;
    public String trans;
    String mem;
    String lift;
    String tag;
    public String weight;
    String total;
    String hhmm;
    String ddmtyy;
    public int sequenceNumber;
    String checksum;
    Date date;

    /**
     * Returns 0.0 unless weight contains "kg" in any case; otherwise it trims, drops the last two
     * characters and parses the rest, so " 152.5kg" gives 152.5. A non-numeric remainder throws
     * NumberFormatException.
     */
    public Double getNet() {
        Double net = 0.0;
        if (weight.toLowerCase().contains("kg")) {
            String trimmedWeight = weight.trim();
            String weightWithoutUnit = trimmedWeight.substring(0, trimmedWeight.length() - 2);
            net = Double.valueOf(weightWithoutUnit);
        }
        return net;
    }

    public Lift toLift() {
        LiftBuilder liftBuilder = new LiftBuilder();
        liftBuilder.addTag(tag);
        liftBuilder.addNet(getNet());
        // The first six characters of ddmtyy and the four characters of hhmm are read as two-digit
        // numbers in order (the month made 0-based), with seconds fixed at 0.
        liftBuilder.addDate(liftBuilder.getDate(
                Integer.valueOf(ddmtyy.substring(0, 2)),
                Integer.valueOf(ddmtyy.substring(2, 4)) - 1, // getDate takes a 0-based month
                Integer.valueOf(ddmtyy.substring(4, 6)),
                Integer.valueOf(hhmm.substring(0, 2)), // 24hour
                Integer.valueOf(hhmm.substring(2, 4)),  // minutes
                0
        ));
        liftBuilder.addLifter(lift);
        liftBuilder.addPrintableWeight(weight);
        liftBuilder.addSequenceNumber(sequenceNumber);
        return liftBuilder.build();
    }

    /**
     * Decodes the bytes with the platform default charset before parsing.
     */
    public Transaction(byte[] bytes) {
        this(new String(bytes));
    }

    /**
     * Needs at least ten comma-separated fields, an integer in the third, and at least six
     * characters in the tenth, or it throws. For example, a tenth field of "1403241" keeps
     * "140324".
     */
    public Transaction(String rawVwsTransaction) {
        string = rawVwsTransaction;
        String[] fields = rawVwsTransaction.split(",");
        this.header = fields[0];
        this.type = fields[1];
        this.trans = fields[2];
        this.mem = fields[3];
        this.lift = fields[4];
        this.tag = fields[5];
        this.weight = fields[6];
        this.total = fields[7];
        this.hhmm = fields[8];
        this.sequenceNumber = Integer.valueOf(trans);
        this.ddmtyy = fields[9].substring(0, 6);
    }
}
