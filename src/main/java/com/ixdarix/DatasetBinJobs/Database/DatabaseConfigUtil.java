package com.ixdarix.DatasetBinJobs.Database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;

/**
 * Database configuration file.
 * Run this class as a java application to generate ormlite_config.txt
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil
{
    public static void main(String[] args) throws Exception
    {
        // Resolved from the working directory, so run this from the module folder or the file
        // lands elsewhere.
        String fileName = System.getProperty("user.dir") + "/src/main/res/raw/ormlite_config.txt";
        File file = new File(fileName);

        // Any old config is deleted before writeConfigFile writes a fresh one.
        if (file.exists())
            file.delete();
        file = new File(fileName);

        writeConfigFile(file);
    }
}
