/*
 * Finds the network interface named wlan0 and formats its hardware address as upper-case hex pairs
 * joined by colons.
 */
package com.ixdarix.Common;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class getMacAddress {
    /**
     * The wlan0 hardware address as "AA:BB:..", "" when wlan0 has none, null when there is no
     * wlan0.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The name match ignores case. The first matching interface decides the result,
                // even if its address is null.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon, so three bytes give
                    // "0A:1B:2C:" before the last colon is cut. Formatter treats a negative byte
                    // as unsigned, so it still yields two digits.
                    res1.append(String.format("%02X:", b));
                }
                // Guards an empty address array, for which deleteCharAt(-1) would throw; an empty
                // array therefore gives "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Also reached when any exception is thrown while listing or reading the interfaces.
        return null;
    }
}
