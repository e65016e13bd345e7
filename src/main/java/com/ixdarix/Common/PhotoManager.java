/*
 * Stores each job's files in its own folder under the app's private files directory, and serves
 * the same file helpers to AudioManager. createPhotoFile builds a time-stamped name in that folder
 * and creates the folder on demand. getPhotos lists the folder's non-empty files sorted by name,
 * and getPhotosAsBase64 reads them for upload. The delete methods remove either one file or the
 * whole folder.
 */
package com.ixdarix.Common;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each job's photos in a folder of its own under the app's files ("photos/<jobNumber>").
 */
public class PhotoManager {

    public static File getJobFolder(int jobNumber) {
        return new File(new File(App.getContext().getFilesDir(), "photos"), String.valueOf(jobNumber));
    }

    /**
     * Only a path is built here; the file appears when something writes to it. The name embeds the
     * current milliseconds, so two calls in the same millisecond give the same name.
     */
    public static File createPhotoFile(int jobNumber) throws IOException {
        return newFile(getJobFolder(jobNumber), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    public static List<File> getPhotos(int jobNumber) {
        return listFiles(getJobFolder(jobNumber));
    }

    public static List<String> getPhotosAsBase64(int jobNumber) {
        return filesAsBase64(getPhotos(jobNumber));
    }

    public static boolean deletePhoto(String path) {
        // Returns false for a null path or when the file could not be deleted.
        return path != null && new File(path).delete();
    }

    public static void deleteAllPhoto(int jobNumber) {
        deleteFolder(getJobFolder(jobNumber));
    }

    static File newFile(File folder, String name) throws IOException {
        // mkdirs also creates the parent folder on first use. If creation fails, this throws
        // instead of returning a path into a missing folder.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return new File(folder, name);
    }

    static List<File> listFiles(File folder) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, which results in an empty
        // list.
        File[] found = folder.listFiles();
        if (found != null) {
            for (File f : found) {
                // Zero-length files are skipped, for example a file that was opened for writing
                // but never filled.
                if (f.isFile() && f.length() > 0) {
                    files.add(f);
                }
            }
        }
        // The names differ only by a millisecond count with the same number of digits, so name
        // order is creation order.
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    static List<String> filesAsBase64(List<File> files) {
        List<String> contents = new ArrayList<>();
        for (File f : files) {
            try {
                // NO_WRAP keeps each encoded file on one line with no newline characters, so it
                // fits directly in a JSON string.
                contents.add(Base64.encodeToString(Files.readAllBytes(f.toPath()), Base64.NO_WRAP));
            } catch (IOException e) {
                // an unreadable file is left out
            }
        }
        return contents;
    }

    static void deleteFolder(File folder) {
        File[] found = folder.listFiles();
        if (found != null) {
            for (File f : found) {
                // Only direct children are deleted. The folder can only be removed once it is
                // empty, so its files go first.
                f.delete();
            }
        }
        folder.delete();
    }
}
