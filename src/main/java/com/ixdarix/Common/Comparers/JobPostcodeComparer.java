/*
 * Orders jobs by postcode ignoring case, with jobs that have no postcode placed first.
 */
package com.ixdarix.Common.Comparers;

import com.ixdarix.Common.Job;

import java.util.Comparator;

public class JobPostcodeComparer implements Comparator<Job> {
    @Override
    public int compare(Job lhs, Job rhs) {
        // A null postcode sorts before any value, and two null postcodes compare as equal.
        if (lhs.PostCode == null) return rhs.PostCode == null ? 0 : -1;
        if (rhs.PostCode == null) return 1;
        return lhs.PostCode.compareToIgnoreCase(rhs.PostCode);
    }
}
