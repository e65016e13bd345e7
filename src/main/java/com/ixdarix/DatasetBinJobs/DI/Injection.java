/*
 * Wires up the storage singletons: init must run first with a Context so DatabaseManager exists
 * before the stores are created. The provide methods then hand back the shared DatabaseBinJobStore
 * and DatabaseManager instances through their interfaces.
 */
package com.ixdarix.DatasetBinJobs.DI;

import android.content.Context;

import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;
import com.ixdarix.DatasetBinJobs.Database.DatabaseBinJobStore;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManager;
import com.ixdarix.DatasetBinJobs.Database.DatabaseManagerContract;
import com.ixdarix.DatasetBinJobs.Database.StaticBinJobStore;

public class Injection
{
    public static void init(Context context)
    {
        DatabaseManager.init(context);
        provideDatabaseManager();
        StaticBinJobStore.init();
        DatabaseBinJobStore.init();
    }

    public static BinJobStoreContract provideBinJobStore()
    {
        return DatabaseBinJobStore.getInstance();
    }

    public static DatabaseManagerContract provideDatabaseManager()
    {
        return DatabaseManager.getInstance();
    }
}
