/*
 * Orders jobs by customer name ignoring case, with jobs that have no customer placed first.
 */
package com.ixdarix.Common.Comparers;

import com.ixdarix.Common.Job;

import java.util.Comparator;

public class JobCustomerComparer implements Comparator<Job> {
    @Override
    public int compare(Job lhs, Job rhs) {
        // A null customer sorts before any name, and two null customers compare as equal.
        if (lhs.Customer == null) return rhs.Customer == null ? 0 : -1;
        if (rhs.Customer == null) return 1;
        return lhs.Customer.compareToIgnoreCase(rhs.Customer);
    }
}
