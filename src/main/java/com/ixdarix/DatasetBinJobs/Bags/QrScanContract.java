/*
 * Scanner starts a scan or manual serial entry; Receiver takes a replaced list or a run of
 * consecutive serials.
 */
package com.ixdarix.DatasetBinJobs.Bags;

import java.util.List;

public interface QrScanContract {

    interface Scanner {
        void scanBags(Receiver bagScans);

        void enterSerialNumberManually(Receiver receiver);
    }

    interface Receiver {
        void onScansSet(List<String> bagScans);

        void onScanReceived(long serialNumber, int quantity);
    }
}
