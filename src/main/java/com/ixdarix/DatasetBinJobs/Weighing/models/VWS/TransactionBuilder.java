/*
 * Empty class that declares no fields or methods.
 */
package com.ixdarix.DatasetBinJobs.Weighing.models.VWS;

public class TransactionBuilder {
}
