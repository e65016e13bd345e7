/*
 * Parses one comma-separated weighing record into fields and converts it into a Lift. The String
 * constructor reads ten fields by position, taking the sequence number from the third and a
 * six-character date from the start of the tenth. toLift then feeds tag, net weight, date and
 * time, lifter, printed weight and sequence number to a LiftBuilder. The static header, end
 * marker, line-split regex and request and clear commands describe the serial exchange.
 * lastTransaction and transactionChecksums are static, so every instance shares them.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models.VWS;

import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;
import com.ixdarix.DatasetBinJobs.Weighing.models.LiftBuilder;

import java.util.Date;
import java.util.HashSet;

public class Transaction {

    public static final String HEADER = "$GPVWS,";
    public static final String EOF_INDICATOR = "$GPVWS#\r\n";
    public static final String DELIMITER = "[\\r\\n]+";

    public static String lastTransaction = "";
    public String trans;
    public int sequenceNumber;
    String type;
    String header;
    String mem;
    String lift;
    String tag;
    public String weight;
    String total;
    String hhmm;
    String ddmtyy;
    Date date;
    String string;
    String checksum;

    public static final byte[] REQUEST_DATA_COMMAND = new byte[] {'$', 'G', 'P', 'V', 'W', 'S', '?', '\r', '\n'};
    public static final byte[] CLEAR_BUFFER_COMMAND = new byte[] {'$', 'G', 'P', 'V', 'W', 'S', '-', '\r', '\n'};

    public static HashSet<Integer> transactionChecksums = new HashSet<>();

    /**
     * The weight text is parsed only when it contains "kg" in any case. The text is trimmed and
     * its last two characters are dropped, so " 12.5kg " gives 12.5. Any other text gives 0.
     */
    public Double getNet() {
        Double net = 0d;
        if(weight.toLowerCase().contains("kg")) {
            String weightString = weight.trim();
            net = Double.valueOf(weightString.substring(0, weightString.length() - 2));
        }
        return net;
    }

    public Lift toLift() {
        LiftBuilder liftBuilder = new LiftBuilder()
                .addTag(tag)
                .addNet(getNet());
        // ddmtyy is read as three two-digit pairs and hhmm as two, so "150324" with "0930" passes
        // 15, 2, 24, 9, 30 and 0 seconds.
        liftBuilder.addDate(
                liftBuilder.getDate(
                        Integer.valueOf(ddmtyy.substring(0,2)),
                        Integer.valueOf(ddmtyy.substring(2,4)) - 1, // getDate takes a 0-based month
                        Integer.valueOf(ddmtyy.substring(4,6)),
                        Integer.valueOf(hhmm.substring(0,2)),
                        Integer.valueOf(hhmm.substring(2,4)),
                        0
                        )
                );
        liftBuilder.addLifter(this.lift);
        liftBuilder.addPrintableWeight(this.weight);
        liftBuilder.addSequenceNumber(this.sequenceNumber);
        return liftBuilder.build();
    }

    public Transaction(byte[] bytes) {
        // new String(bytes) decodes with the platform default charset.
        this(new String(bytes));
    }

    /**
     * The record needs at least ten comma-separated fields, a numeric third field and a tenth
     * field of at least six characters. Otherwise an index, number format or substring exception
     * is thrown.
     */
    public Transaction(String string) {
        this.string = string;
        String[] params = string.split(",");
        this.header = params[0];
        this.type = params[1];
        this.trans = params[2];
        this.mem = params[3];
        this.lift = params[4];
        this.tag = params[5];
        this.weight = params[6];
        this.total = params[7];
        this.hhmm = params[8];
        this.sequenceNumber = Integer.valueOf(this.trans);
        // Only the first six characters of the tenth field are kept, and anything after them is
        // dropped.
        this.ddmtyy = params[9].substring(0,6);
    }
}
