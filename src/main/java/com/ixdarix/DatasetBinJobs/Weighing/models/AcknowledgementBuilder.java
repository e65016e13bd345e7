package com.ixdarix.DatasetBinJobs.Weighing.models;

import com.ixdarix.DatasetBinJobs.Terberg.model.Acknowledgement;
import android.os.Build;
import android.util.Log;

import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Builds the 15-byte reply to a received record: the stored header, the record's first two frame
 * bytes, a fixed record type and command, zero length and a CRC.
 */
public class AcknowledgementBuilder {

    byte[] lift;
    byte[] sequence;
    private static final byte[] header = new byte[]{0x24,0x54,0x4d,0x5f,0x49,0x6e,0x64};
    private static final int RECORD_DATA = 1;
    private static final int REC_RX_OK_ACK = 9;
    private static final int REC_RX_OK_NEXT_RECORD = 2;

    public AcknowledgementBuilder(byte[] receivedBytes) {
        // Only the last 43 bytes are the frame, and anything before them is dropped. receivedBytes
        // must hold at least 43 bytes, or the start index goes negative and the copy throws.
        int frameLength = 43;

        int liftBytesWithoutUnwantedBytes = receivedBytes.length;

        // Gets the header from the received send request
        int startIndex = liftBytesWithoutUnwantedBytes - frameLength;

        // Appends the header to second part of the send request
        // and creates the acknowledgment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Arrays.copyOfRange needs API level 9 (Gingerbread).
            lift = Arrays.copyOfRange(receivedBytes, startIndex, receivedBytes.length);
        } else SendLog.sendLog("Error","Build version too low","");

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(header);
            os.write(lift);
        } catch (IOException e) {
            SendLog.sendLog("AcknowledgmentError", e.getMessage(), Log.getStackTraceString(e));
            e.printStackTrace();
        }

        // lift now holds the 7 header bytes followed by the 43 frame bytes, 50 bytes in all.
        lift = os.toByteArray();
    }

    public AcknowledgementBuilder() {

        sequence = new byte[2];
        sequence[0] = 0x00;
        sequence[1] = 0x3a;
    }

    public Acknowledgement build() {

        // Acknowledgement in bytes format
        byte[] ackBytes = new byte[15];

        // Puts the header from the original send request into the Acknowledgment
        for (int i = 0; i < 9; i++)
            ackBytes[i] = lift[i];

        // Appends record type
        ackBytes[9] = RECORD_DATA;

        // Appends command id
        ackBytes[10] = REC_RX_OK_ACK;

        // Appends length
        ackBytes[11] = 0x00;
        ackBytes[12] = 0x00;

        // Gets the CRC for the length, command id and bitarray
        Integer crc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The CRC covers bytes 7 to 12: the two copied frame bytes, the record type, the
            // command id and both length bytes.
            crc = TerbergHelper.crc16(Arrays.copyOfRange(ackBytes, 7, 13));
        }
        StringBuilder ConvertedHex = new StringBuilder();
        // The CRC is stored high byte first.
        ackBytes[13] = (byte)((crc & 0xFF00)>>>8);
        ackBytes[14] = (byte)(crc & 0xFF);

        String strings;
        // Each byte becomes two lowercase hex digits, so 0x09 gives "09".
        for (byte b : ackBytes) {
            strings = Integer.toHexString(b & 0xff);
            ConvertedHex.append("00".substring(strings.length())).append(strings);
        }

        SendLog.sendLog("Info", "Acknowledgement in hex: " + ConvertedHex.toString(), "");

        return new Acknowledgement(ackBytes, ConvertedHex.toString());
    }
}
