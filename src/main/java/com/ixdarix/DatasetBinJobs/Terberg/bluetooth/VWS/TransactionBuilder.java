/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth.VWS;

public class TransactionBuilder {

}
