package com.ixdarix.Common;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Keeps each job's audio notes in a folder of its own under the app's files ("audio/<jobNumber>").
 */
public class AudioManager {

    public static File getJobFolder(int jobNumber) {
        return new File(new File(App.getContext().getFilesDir(), "audio"), String.valueOf(jobNumber));
    }

    public static File createAudioFile(int jobNumber) throws IOException {
        return PhotoManager.newFile(getJobFolder(jobNumber), "audio_" + System.currentTimeMillis() + ".3gp");
    }

    public static List<String> getAudioAsBase64(int jobNumber) {
        return PhotoManager.filesAsBase64(PhotoManager.listFiles(getJobFolder(jobNumber)));
    }

    public static void deleteAllAudio(int jobNumber) {
        PhotoManager.deleteFolder(getJobFolder(jobNumber));
    }
}
