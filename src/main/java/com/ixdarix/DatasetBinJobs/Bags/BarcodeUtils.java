/*
 * Builds a Play services vision barcode detector for the given context, limited to the QR code
 * format.
 */
package com.ixdarix.DatasetBinJobs.Bags;

import android.content.Context;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class BarcodeUtils {

    public void openQrScanner(Context ctx){
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(ctx).setBarcodeFormats(Barcode.QR_CODE)
                .build();
    }
}
