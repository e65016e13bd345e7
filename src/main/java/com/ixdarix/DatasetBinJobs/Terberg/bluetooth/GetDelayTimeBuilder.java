/*
 * Builds a fixed 15-byte request: the shared 7-byte header, a body made of constants, and a CRC16
 * over indexes 7..12, high byte first. It returns the raw bytes together with their hex text.
 * Nothing depends on input, so every call produces the same bytes.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.os.Build;

import com.ixdarix.DatasetBinJobs.Terberg.model.GetDelayTimeMessage;

import java.util.Arrays;

public class GetDelayTimeBuilder {
    private static final byte[] header = new byte[]{0x24,0x54,0x4D,0x5F,0x49,0x6E,0x64};
    private static final int RECORD_DATA = 1;
    private static final int REC_RX_OK_ACK = 9;
    private static final int REC_RX_OK_NEXT_RECORD=2;
    private static final int SYSTEM_DATA = 4;
    private static final int SYS_SET_REC_DELAY = 8;
    private static final int SYS_GET_REC_DELAY = 11;

    /**
     * Replaced on each build(), so a returned message keeps its own array.
     */
    private byte[] bytes;

    public GetDelayTimeMessage build(){
        // Header, then 0x00 0x01, system data / get record delay, two zero bytes and a CRC16
        bytes = new byte[15];

        int i=0;
        for(i=0;i<7;i++){
            bytes[i] = header[i];
        }

        bytes[7] = 0;
        bytes[8]=RECORD_DATA;
        bytes[9]=SYSTEM_DATA;
        bytes[10]=SYS_GET_REC_DELAY;
        bytes[11] = 0;
        bytes[12]=0;

        Integer result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Same CRC range as AcknowledgementBuilder: the six bytes after the header.
            result = TerbergHelper.crc16(Arrays.copyOfRange(bytes, 7, 13));
        }

        StringBuilder hex = new StringBuilder();

        bytes[13] = (byte)((result & 0xFF00)>>> 8);
        bytes[14] = (byte) (result & 0xFF);

        for(byte b:bytes){
            // A 0xFF byte (for example a CRC byte) is left out of the hex text, so the hex can be
            // shorter than 30 digits while bytes keeps all 15.
            if (b == 0xFFFFFFFF) {
                continue;
            }
            String st = Integer.toHexString(b & 0xFF);
            hex.append("00".substring(st.length()) + st);
        }

        return new GetDelayTimeMessage(bytes, hex.toString());
    }
}
