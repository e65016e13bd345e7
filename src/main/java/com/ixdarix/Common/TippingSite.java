/*
 * A tipping site record whose natural order is by DumpName, ignoring case.
 */
package com.ixdarix.Common;

public class TippingSite implements Comparable<TippingSite> {
    public int DumpID;
    public String DumpName;
    public boolean CompanySite;
    public String DefaultWeighbridgeOperator;

    public TippingSite() {
    }

    @Override
    public int compareTo(TippingSite other) {
        // String.valueOf turns a null name into the text "null", so null names sort as that text
        // instead of throwing.
        return String.valueOf(DumpName).compareToIgnoreCase(String.valueOf(other.DumpName));
    }
}
