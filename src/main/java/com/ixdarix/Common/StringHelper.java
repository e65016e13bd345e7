/*
 * Maps a boolean to the text "Yes" or "No".
 */
package com.ixdarix.Common;

public class StringHelper {
    public static String BoolToYesNo(boolean value) {
        return value ? "Yes" : "No";
    }
}
