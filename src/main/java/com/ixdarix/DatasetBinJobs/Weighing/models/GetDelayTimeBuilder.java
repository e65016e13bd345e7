/*
 * Builds the fixed 15-byte request that asks the module for its record delay. The layout is a
 * 7-byte header, two bytes 0x00 0x01, record type, command id, a two-byte zero length and a CRC-16
 * over bytes 7 to 12. It returns both the raw bytes and a hex rendering.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.os.Build;

import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;

import java.util.Arrays;

public class GetDelayTimeBuilder {

    private byte[] bytes;
    private static final byte[] header = new byte[]{0x24,0x54,0x4d,0x5f,0x49,0x6e,0x64};
    private static final int RECORD_DATA = 1;
    private static final int SYSTEM_DATA = 4;
    private static final int REC_RX_OK_ACK = 9;
    private static final int REC_RX_OK_NEXT_RECORD = 2;
    private static final int SYS_SET_REC_DELAY = 8;
    private static final int SYS_GET_REC_DELAY = 11;

    public GetDelayTimeMessage build() {

        // Message in bytes format
        bytes = new byte[15];

        // Puts the header into the message
        for (int i = 0; i < 7; i++)
            bytes[i] = header[i];

        bytes[7] = 0x00;
        bytes[8] = RECORD_DATA;

        // Appends record type
        bytes[9] = SYSTEM_DATA;

        // Appends command id
        bytes[10] = SYS_GET_REC_DELAY;

        // Appends length
        bytes[11] = 0x00;
        bytes[12] = 0x00;

        // Gets the CRC over bytes 7 to 12
        Integer crc = null;
        // crc stays null below this API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // copyOfRange's end index is exclusive, so the CRC covers the six bytes at positions 7
            // to 12.
            crc = TerbergHelper.crc16(Arrays.copyOfRange(bytes, 7, 13));
        }
        StringBuilder ConvertedHex = new StringBuilder();
        // The CRC is stored big-endian, so 0x1A2B gives bytes[13] = 0x1A and bytes[14] = 0x2B.
        bytes[13] = (byte)((crc & 0xFF00)>>>8);
        bytes[14] = (byte)(crc & 0xFF);

        String strings;
        for (byte b : bytes) {
            // Bytes equal to 0xFF (signed -1) are left out of the hex text, so it can be shorter
            // than 30 characters while the byte array keeps all 15.
            if (b != -1) {
                strings = Integer.toHexString(b & 0xff);
                ConvertedHex.append("00".substring(strings.length())).append(strings);
            }
        }

        return new GetDelayTimeMessage(bytes, ConvertedHex.toString());
    }
}
