package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixdarix.DatasetBinJobs.Activities.JobDetailsActivity;
import com.ixdarix.DatasetBinJobs.App;
import com.ixdarix.DatasetBinJobs.Terberg.SendLog;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.LiftContainer;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergConnectedListener;
import com.ixdarix.DatasetBinJobs.Terberg.interfaces.OnTerbergDataReceivedListener;
import com.ixdarix.DatasetBinJobs.Terberg.model.Acknowledgement;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.util.Arrays;

/**
 * Static helpers for the Terberg link: hex conversion, CRC checks and the last sequence number and
 * acknowledgement, all held in shared static state.
 */
public class TerbergHelper {
    public static final int LIFT = 0;
    public static final int ACKNOWLEDGEMENT = 1;
    public static final String MESSAGE_TYPE = "messageType";
    /**
     * Bit-reversed form of 0x1021, which suits the right-shifting loop in crc16.
     */
    private static final int POLYNOMIAL = 0x8408;
    private static final int PRESET_VALUE = 0x0000;
    public static BluetoothHelper.ConnectThread connectThread;

    public static byte[] lastSequenceNumber;
    public static Acknowledgement lastAcknowledgement;

    private static final String LAST_SEQUENCE_NUMBER = "LastSequenceNumber";

    /**
     * Starts a connection thread and shows a dialog that cannot be dismissed by back or outside
     * taps, so it only closes through Save or Cancel. Exceptions are logged here and not rethrown.
     */
    public static void readPreviousLifts(final Activity activity, final App app, OnTerbergDataReceivedListener listener, final LiftContainer liftContainer) {
        final BluetoothHelper helper = BluetoothHelper.getInstance();
        final BluetoothDevice device = helper.getCurrentDevice();
        try {
            connectThread = helper.new ConnectThread(activity, listener, new OnTerbergConnectedListener() {
                @Override
                public void onConnected() {
                    ProgressDialog mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setMessage("Reading previous lifts...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            connectThread.cancel();
                            // notifyAll needs the lock's monitor. connectThread is cleared inside
                            // it, so woken waiters already see null.
                            synchronized (JobDetailsActivity.lock) {
                                JobDetailsActivity.lock.notifyAll();
                                connectThread = null;
                            }
                            dialogInterface.dismiss();
                            // The device was captured when this method ran, so its name is used as
                            // the vehicle registration even if the current device has since
                            // changed.
                            String vehicleReg = device.getName();
                            String msg = LiftWriter.writeLifts(app, liftContainer.getLifts(), vehicleReg);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            connectThread.cancel();
                            synchronized (JobDetailsActivity.lock) {
                                JobDetailsActivity.lock.notifyAll();
                                connectThread = null;
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    mProgressDialog.show();
                }
            });
            connectThread.start();
        } catch (Exception e) {
            SendLog.sendLog("LoginActivityError", e.getMessage(), Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * This method returns the last acknowledgment received by the application
     * @return the last Acknowledgement received by the application
     */
    public static Acknowledgement getLastAcknowledgement() {
        return lastAcknowledgement;
    }

    /**
     * This method sets the last acknowledgement received by the application
     * @param lastAcknowledgement is the last Acknowledgement received by the application
     */
    public static void setLastAcknowledgement(Acknowledgement lastAcknowledgement) {
        TerbergHelper.lastAcknowledgement = lastAcknowledgement;
    }

    /**
     * Splits input string into an array of two-character strings
     * @param input string to be split
     * @return String array of half the length of rounded up length of the input string
     */
    public static String[] splitString(String input) {
        // An odd length gets one extra slot, e.g. "ABC" gives "AB" and "C".
        int arraySize = input.length()/2 + input.length() % 2;
        String[] hexArray = new String[arraySize];
        for (int i = 0, j = 0; i < hexArray.length; i++, j += 2) {
            if (input.length() >= j + 2) {
                hexArray[i] = input.substring(j, j + 2);
            } else {
                hexArray[i] = input.substring(j, j + 1);
            }
        }
        return hexArray;
    }

    /**
     * Converts array of hex strings to an array of equivalent bytes
     * @param hexString array of hex values to be converted into bytes
     * @return byte array equivalent of input hexString array
     */
    public static byte[] bytesFromHexArray(String[] hexString) {
        byte[] bytes = new byte[hexString.length];
        for (int i = 0; i < hexString.length; i++) {
            // Values above 0x7f wrap to negative bytes, e.g. "ff" gives -1. Text that is not hex
            // throws NumberFormatException.
            byte b = (byte) Integer.parseInt(hexString[i], 16);
            bytes[i] = b;
        }
        return bytes;
    }

    /**
     * Compare a weigh master lift with last lift received by the app. Return true if does not match
     * @param lift this is the weigh master lift that is to be compared with the app record
     * @return true if lift does not have the same sequence number as the last lift
     */
    public static boolean liftIsNew(Lift lift) {
        // Expects at least two sequence bytes. The log joins them as decimal numbers without a
        // separator.
        SendLog.sendLog("Info", "lift.SequenceNumber: "+ lift.getSequenceBytes()[0] + lift.getSequenceBytes()[1], "");
        // With no stored sequence, every lift counts as new.
        if (lastSequenceNumber != null && lastSequenceNumber.length >= 2) {
            byte[] sequence = lift.getSequenceBytes();
            SendLog.sendLog("Info", "lastSequenceNumber: "+ lastSequenceNumber[0] + lastSequenceNumber[1], "");
            if (sequence[0] == lastSequenceNumber[0] && sequence[1] == lastSequenceNumber[1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * CRC-16 with preset 0 and no final XOR. The result lies in 0..0xFFFF, and an empty buffer
     * gives 0.
     */
    public static int crc16(final byte[] buffer) {
        int crc = PRESET_VALUE;

        for (int i = 0; i < buffer.length; i++) {
            // & binds tighter than ^, so the byte is masked to 0..255 before the XOR and its sign
            // is not extended.
            crc = crc ^ (int) buffer[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >>> 1) ^ POLYNOMIAL;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Converts a byte array to an array of two-character hex strings
     * @param bytes the byte array to be converted
     * @return a string array of hex values
     */
    public static String[] bytesToHexArray(byte[] bytes) {
        String[] strings = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads to two lowercase digits, e.g. 10 becomes "0a".
            strings[i] = "00".substring(hex.length()) + hex;
        }
        return strings;
    }

    /**
     * make a string of hex characters out of a byte array of numbers
     * @param bytes the byte array of numbers to be converted to a string of hex characters
     * @return An equivalent string of hex charactes
     */
    public static String bytesToHexString(byte[] bytes) {
        String[] strings = bytesToHexArray(bytes);
        return TextUtils.join("", strings);
    }

    /**
     * Converts a string of hex characters to a byte array
     * @param s the string of hex characters to be converted to bytes array
     * @return A byte array equivalent of the string of hex characters
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Expects an even-length string. Each pair of characters becomes one byte, high digit
        // first.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Calculates and returns the crc16 for a lift Message payload
     * @param messageData The message data array
     * @return crc16 for the message
     */
    public static byte[] crc16OfLift(final byte[] messageData) {
        byte[] byteArray = null;
        // The CRC covers the 41 bytes before the two trailing CRC bytes, so the message needs at
        // least 43 bytes. A 50-byte message uses indexes 7 to 47.
        int from = messageData.length - 43;
        int to = messageData.length - 2;
        // Below API 9 no copy is made, the CRC stays 0 and the result is {0, 0}.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            byteArray = Arrays.copyOfRange(messageData, from, to);
        int crc16 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            crc16 = crc16(byteArray);
        // High byte first, matching the byte order checked in isCrcValid.
        return new byte[] { (byte) ((crc16 & 0xFF00) >>> 8), (byte) (crc16 & 0x00FF) };
    }

    public static boolean isCrcValid(final byte[] messageData) {
        // Treats the last two bytes as the received CRC, high byte first.
        final byte[] crc16 = { messageData[messageData.length -2], messageData[messageData.length - 1]};
        return Arrays.equals(crc16OfLift(messageData), crc16);
    }

    public static byte[] getLastSequenceNumber(Context context) {
        return lastSequenceNumber;
    }

    public static void setLastSequenceNumber(byte[] lastSequenceNumber) {
        TerbergHelper.lastSequenceNumber = lastSequenceNumber;
    }
}
