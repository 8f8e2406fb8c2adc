/*
 * Answers whether a named file exists in the app's private storage, and deletes one, both through
 * the given Context.
 */
package com.galvozo.berlin;

import android.content.Context;

/**
 * Checks and deletes the app's private files.
 */
public class FileHelper {

    public boolean fileExists (Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    public boolean delete (Context context, String fileName) {
        return context.deleteFile(fileName);
    }
}
