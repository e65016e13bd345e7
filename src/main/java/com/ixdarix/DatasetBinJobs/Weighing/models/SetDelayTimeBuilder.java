/*
 * Builds one fixed 17-byte command frame and returns it, with its hex text, as a
 * SetDelayTimeMessage. The frame is the 7-byte header, eight payload bytes whose system-data and
 * set-delay codes come from the constants, then a CRC-16 over that payload. Each build call
 * allocates a new array into the bytes field.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models;

import android.os.Build;

import com.ixdarix.DatasetBinJobs.Terberg.bluetooth.TerbergHelper;

import java.util.Arrays;

public class SetDelayTimeBuilder {
    private static final byte[] header = new byte[]{0x24, 0x54, 0x4D, 0x5F, 0x49, 0x6E, 0x64};

    private static final int RECORD_DATA = 0x01;
    private static final int SYSTEM_DATA = 0x04;
    private static final int SYS_SET_REC_DELAY = 0x08;
    private static final int SYS_GET_REC_DELAY = 0x0B;
    private static final int REC_RX_OK_NEXT_RECORD = 2;
    private static final int REC_RX_OK_ACK = 9;

    private byte[] bytes;

    public SetDelayTimeMessage build() {
        bytes = new byte[17];
        for (int i = 0; i < 7; i++) {
            bytes[i] = header[i];
        }
        bytes[7] = 0;
        bytes[8] = 1;
        bytes[9] = SYSTEM_DATA;
        bytes[10] = SYS_SET_REC_DELAY;
        bytes[11] = 0;
        bytes[12] = 2;
        bytes[13] = 2;
        bytes[14] = 2;

        Integer crc16 = null;
        if (Build.VERSION.SDK_INT >= 9) {
            // copyOfRange's end index is exclusive, so the CRC covers indices 7 to 14, the payload
            // only, and leaves out the header.
            crc16 = TerbergHelper.crc16(Arrays.copyOfRange(bytes, 7, 15));
        }
        StringBuilder message = new StringBuilder();

        // The CRC is stored high byte first, so 0x1234 becomes 0x12 at index 15 and 0x34 at index
        // 16.
        bytes[15] = (byte) ((crc16 & 0xff00) >>> 8);
        bytes[16] = (byte) (crc16 & 0x00ff);

        for (byte aByte : bytes) {
            if (aByte != -1) {
                String s2 = Integer.toHexString(aByte & 0xff);
                // Pads each byte to two hex digits, so 0x0A gives "0a" and 0xF3 gives "f3".
                message.append("00".substring(s2.length()) + s2);
            }
        }
        return new SetDelayTimeMessage(bytes, message.toString());
    }
}
