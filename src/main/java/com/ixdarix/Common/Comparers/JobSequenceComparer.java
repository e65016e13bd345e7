/*
 * Orders jobs by ascending Sequence; Integer.compare avoids the overflow that subtracting the two
 * values could cause.
 */
package com.ixdarix.Common.Comparers;

import com.ixdarix.Common.Job;

import java.util.Comparator;

public class JobSequenceComparer implements Comparator<Job> {
    @Override
    public int compare(Job lhs, Job rhs) {
        return Integer.compare(lhs.Sequence, rhs.Sequence);
    }
}
