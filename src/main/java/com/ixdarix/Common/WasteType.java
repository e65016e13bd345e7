/*
 * A waste type record ordered by name, ignoring case; a null name compares as the text "null".
 */
package com.ixdarix.Common;

import java.util.Date;

public class WasteType implements Comparable<WasteType> {
    public int WasteTypeID;
    public String WasteTypeName;
    public Date DateAdded;

    public WasteType() {
    }

    @Override
    public int compareTo(WasteType other) {
        return String.valueOf(WasteTypeName).compareToIgnoreCase(String.valueOf(other.WasteTypeName));
    }
}
