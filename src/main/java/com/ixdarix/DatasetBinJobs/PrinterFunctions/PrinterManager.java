/*
 * Builds a plain-text receipt for a bin job and sends it to a paired printer. PrintReceipt asks
 * findPrinter for a bonded device, then writes the output of composeReceipt to that device as
 * US-ASCII over an RFCOMM socket. composeReceipt takes company details from the injected store, or
 * from the static BinJobManager.companyDetails when the store has none. Both line helpers drop
 * null or empty values, so an absent field leaves no row, not even its label.
 */
package com.ixdarix.DatasetBinJobs.PrinterFunctions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.DatasetBinJobs.BinJob;
import com.ixdarix.DatasetBinJobs.BinJobManager;
import com.ixdarix.DatasetBinJobs.DI.Injection;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Prints a job's receipt on the paired Bluetooth printer, as plain text over a serial socket.
 */
public class PrinterManager {

    /**
     * createRfcommSocketToServiceRecord looks up this service UUID on the device, so the
     * connection only succeeds if the printer offers a record under it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * True when the receipt was written to a printer; false when none is paired.
     */
    public static boolean PrintReceipt(Context context, BinJob job) throws IOException {
        BluetoothDevice printer = findPrinter();
        // There is no adapter, Bluetooth is off, or no bonded device matched: nothing is written
        // and the caller gets false instead of an exception.
        if (printer == null) {
            return false;
        }
        // The socket is created before the try, so if creation throws there is no socket to close.
        // Once it exists, the finally closes it whether connect or write fails, and those
        // IOExceptions still reach the caller.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            OutputStream out = socket.getOutputStream();
            // US-ASCII encoding turns any character outside ASCII, such as an accented letter,
            // into '?' before the bytes reach the printer.
            out.write(composeReceipt(job).getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } finally {
            socket.close();
        }
        return true;
    }

    /**
     * Returns the first bonded device whose major class is IMAGING or whose name, lowercased,
     * contains "print", so "Label PRINTER" matches. It returns null when there is no adapter, the
     * adapter is disabled, or nothing matches. With several matches, the one returned depends on
     * the order of the adapter's bonded set.
     */
    static BluetoothDevice findPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            // getBluetoothClass can be null, and then only the name test can select the device.
            boolean imaging = deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
            if (imaging || (device.getName() != null && device.getName().toLowerCase().contains("print"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * The receipt is the company block, a dashed divider, the job block, the company terms, then
     * three newlines. Every value goes through line(), so the exact rows depend on which fields
     * are filled.
     */
    public static String composeReceipt(BinJob job) {
        // The store's details win, and the static copy is used only when the store returns null.
        // If both are null, the receipt starts at the divider and has no terms.
        CompanyDetails company = Injection.provideBinJobStore().getCompanyDetails();
        if (company == null) {
            company = BinJobManager.companyDetails;
        }
        StringBuilder sb = new StringBuilder();
        if (company != null) {
            line(sb, company.CompanyName);
            line(sb, company.AddressLine1);
            line(sb, company.AddressLine2);
            line(sb, company.AddressLine3);
            line(sb, company.AddressLine4);
            line(sb, company.PostCode);
            line(sb, "Tel: ", company.Phone);
            line(sb, "Email: ", company.Email);
            line(sb, "Permit: ", company.Permit);
            line(sb, company.Website);
        }
        sb.append("--------------------------------\n");
        line(sb, "Customer: ", job.Customer);
        line(sb, job.AddressLine1);
        line(sb, job.AddressLine2);
        line(sb, job.AddressLine3);
        line(sb, job.AddressLine4);
        line(sb, job.PostCode);
        line(sb, "Docket: ", job.DocketNumber);
        line(sb, "Product: ", job.ProductDescription);
        // String.valueOf never returns an empty string, so this row always appears; a quantity of
        // 0 prints "Quantity: 0".
        line(sb, "Quantity: ", String.valueOf(job.ActualQuantity));
        if (job.Weights != null) {
            // Prints one row per weight in list order: 12.5 prints as "Weight: 12.5 kg". A null
            // element still prints, as "null kg".
            for (Double weight : job.Weights) {
                line(sb, "Weight: ", weight + " kg");
            }
        }
        // Uses the completion date when it is present and non-empty. Otherwise it uses the current
        // time from BinJobManager.getDateTime, so a job printed before completion shows the print
        // time.
        line(sb, "Date: ", job.CompletedDate != null && !job.CompletedDate.isEmpty() ? job.CompletedDate : BinJobManager.getDateTime());
        line(sb, "Name: ", job.PrintName);
        if (company != null) {
            line(sb, company.Terms);
        }
        sb.append("\n\n\n");
        return sb.toString();
    }

    /**
     * Delegates with an empty label, so the value is written on its own.
     */
    private static void line(StringBuilder sb, String text) {
        line(sb, "", text);
    }

    /**
     * Writes label, text and a newline only when text is non-null and non-empty. The label is
     * never written alone, so "Tel: " disappears when the phone is missing.
     */
    private static void line(StringBuilder sb, String label, String text) {
        if (text != null && !text.isEmpty()) {
            sb.append(label).append(text).append('\n');
        }
    }
}
