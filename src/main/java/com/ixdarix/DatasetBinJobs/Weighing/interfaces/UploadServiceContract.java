/*
 * Two-method contract that a caller uses to start and stop an upload service.
 */
package com.ixdarix.DatasetBinJobs.Weighing.interfaces;

public interface UploadServiceContract {
    void start();

    void stop();
}
