/*
 * Declares no methods, so any class may implement it as a marker.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

public interface LiftContract {
}
