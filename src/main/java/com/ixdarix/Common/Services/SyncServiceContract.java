/*
 * A two-method contract for something that can be started and stopped.
 */
package com.ixdarix.Common.Services;

public interface SyncServiceContract {
    void start();

    void stop();
}
