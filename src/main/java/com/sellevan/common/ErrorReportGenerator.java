/*
 * Packs a fixed set of log and profile files from the app's private files directory into a zip
 * archive written to a content URI, and builds a timestamped name for such an archive.
 * writeArchive picks the files and opens the stream, and zipper copies each file that exists into
 * one entry.
 */
package com.sellevan.common;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.GHL.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ErrorReportGenerator {
    static private final String TAG = "error_report";

    /**
     * The name is appName + "_" + local time in yyyy_MM_dd_HH_mm_ss + ".zip". Two calls in the
     * same second give the same name.
     */
    static public String generateFileName(String appName) {
        Date now = new Date();
        CharSequence timestamp = DateFormat.format("yyyy_MM_dd_HH_mm_ss", now);
        return appName + "_" + timestamp + ".zip";
    }
    
    /**
     * Returns false when opening the stream or zipping throws; files that do not exist are skipped
     * without error, so an archive holding none of them still returns true.
     */
    static public boolean writeArchive(Context context, Uri uri) {
        try {
            ArrayList<String> fileList = new ArrayList<String>(2);
            fileList.add("curr_log.txt");
            fileList.add("prev_log.txt");
            fileList.add("profile.json");
            fileList.add("profiler_results.txt");
            zipper(context, fileList, context.getContentResolver().openOutputStream(uri));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "failed " + e.toString());
            return false;
        }
    }

    /**
     * Each entry takes only the file's name, so any path in the list is flattened. A ZipException
     * is logged and swallowed, leaving a partial archive without telling the caller; other
     * IOExceptions propagate after the stream is closed.
     */
    static public void zipper(Context context, ArrayList<String> fileList,
                              OutputStream outputStream)
            throws IOException {
        ZipOutputStream zipStream = new ZipOutputStream(outputStream);
        zipStream.setLevel(Deflater.DEFAULT_COMPRESSION);
        byte[] buffer = new byte[1024];
        try {
            for (String fileName : fileList) {
                File srcFile = new File(context.getApplicationContext().getFilesDir(), fileName);
                if (!srcFile.exists())
                    continue;
                zipStream.putNextEntry(new ZipEntry(srcFile.getName()));
                FileInputStream fileReader = new FileInputStream(srcFile);
                try {
                    int length;
                    while ((length = fileReader.read(buffer)) >= 0) {
                        zipStream.write(buffer, 0, length);
                    }
                } finally {
                    fileReader.close();
                }
                zipStream.closeEntry();
            }
        } catch (ZipException ex) {
            Log.e(TAG, "ZipException: " + ex.toString());
            ex.printStackTrace();
        } finally {
            // Closing the zip stream also closes the given output stream, so the caller must not
            // reuse it.
            zipStream.close();
        }
        Log.i(TAG, "finished");
    }

}
