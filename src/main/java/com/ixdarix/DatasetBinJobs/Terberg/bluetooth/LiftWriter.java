/*
 * Turns a list of lifts into PreviousLift records tagged with the vehicle registration, wraps them
 * in a VehicleWeighings object and serializes it with Gson into a new UTF-8 JSON file. Every
 * exception becomes a message string instead of being thrown, so callers tell a path from an error
 * only by the returned text.
 */
package com.ixdarix.DatasetBinJobs.Terberg.bluetooth;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdarix.DatasetBinJobs.Terberg.model.PreviousLift;
import com.ixdarix.DatasetBinJobs.Terberg.model.VehicleWeighings;
import com.ixdarix.DatasetBinJobs.Weighing.models.Lift;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves lifts read from the machine as a JSON file of the vehicle's weighings.
 */
public class LiftWriter {

    /**
     * Answers the file's path, or the reason it could not be written.
     */
    public static String writeLifts(Context context, List<Lift> lifts, String vehicleReg) {
        VehicleWeighings weighings = new VehicleWeighings();
        weighings.vehicleWeighings = new ArrayList<>();
        try {
            for (Lift lift : lifts) {
                weighings.vehicleWeighings.add(new PreviousLift(lift, vehicleReg));
            }
            // App-specific external storage is preferred. getExternalFilesDir returns null when
            // that storage is unavailable, and then the internal files directory is used.
            File folder = context.getExternalFilesDir(null);
            if (folder == null) {
                folder = context.getFilesDir();
            }
            // The name has the form lifts_<reg>_<millis>.json. The millisecond stamp keeps saves
            // made at different moments for the same registration from replacing each other.
            File file = new File(folder, "lifts_" + vehicleReg + "_" + System.currentTimeMillis() + ".json");
            // try-with-resources closes the writer, and so the file, even when toJson throws.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                new Gson().toJson(weighings, writer);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "Lifts not saved: " + e.getMessage();
        }
    }
}
