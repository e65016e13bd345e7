/*
 * Builds the 15-byte acknowledgement sent back for a received record. The byte-array constructor
 * keeps the last 43 bytes of the received buffer and puts the fixed 7-byte header in front of
 * them. build() then takes the first 9 bytes of that array, adds two code bytes and two zero
 * bytes, and ends with a CRC16, high byte first. The no-argument constructor fills only sequence,
 * and build() reads only lift.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.os.Build;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.model.Acknowledgement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AcknowledgementBuilder {

    /**
     * Fixed 7-byte prefix; GetDelayTimeBuilder starts its message with the same bytes.
     */
    private static final byte[] header = new byte[]{0x24,0x54,0x4D,0x5F,0x49,0x6E,0x64};
    private static final int RECORD_DATA = 1;
    private static final int REC_RX_OK_ACK = 9;
    private static final int REC_RX_OK_NEXT_RECORD=2;
    byte[] sequence;
    byte[] lift;

    public AcknowledgementBuilder(byte[] bytes) {
        // Start index of the trailing 43 bytes: a 50-byte buffer gives first = 7 and keeps bytes
        // 7..49. The buffer needs at least 43 bytes, since copyOfRange throws on a negative start.
        int first = bytes.length  -43;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lift = Arrays.copyOfRange(bytes, first, bytes.length);
        } else {
            SendLog.sendLog("Error", "Build version too low", "");
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(header);
            outputStream.write(lift);
        } catch (IOException e) {
            SendLog.sendLog("AcknowledgmentError", e.getMessage(), Log.getStackTraceString(e));
            e.printStackTrace();
        }

       // lift now holds header then tail (7 + 43 = 50 bytes): indexes 0..6 are the header and the
       // record tail starts at 7.
       lift = outputStream.toByteArray();
    }


    public AcknowledgementBuilder() {
        sequence = new byte[2];
        sequence[0] = 0x00;
        sequence[1] = 0x3A;
    }

    public Acknowledgement build() {
        // First 9 bytes of the prefixed record, then the acknowledgement code, two zero bytes and a CRC16
        byte[] acknowledgement = new byte[15];

        // Copies the header plus the first two bytes of the record tail (lift indexes 7 and 8).
        for (int i=0;i<9;i++){
            acknowledgement[i]=lift[i];
        }
        acknowledgement[9] = RECORD_DATA;
        acknowledgement[10] =REC_RX_OK_ACK;
        acknowledgement[12] = 0;
        acknowledgement[11] = 0;

        Integer result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The CRC covers indexes 7..12, the six bytes after the header, so the header itself
            // is not checked.
            result = TerbergHelper.crc16(Arrays.copyOfRange(acknowledgement, 7, 13));
        }

        StringBuilder hex = new StringBuilder();

        // High byte first: a CRC of 0x1234 puts 0x12 at index 13 and 0x34 at index 14.
        acknowledgement[13] = (byte)((result & 0xFF00)>>> 8);
        acknowledgement[14] = (byte) (result & 0xFF);

        for (byte b : acknowledgement) {
            String st = Integer.toHexString(b & 0xFF);
            // Pads each byte to two lowercase hex digits: 0x0A gives "a", which becomes "0a".
            hex.append( "00".substring(st.length()) + st);
        }


        SendLog.sendLog("Info", "Acknowledgement in hex: "+hex.toString(), "");

        // ManageConnection.write compares the hex text, so an identical acknowledgement is not
        // sent twice in a row.
        return new Acknowledgement(acknowledgement, hex.toString());

    }
}
