/*
 * Downloads a URL's response body into a named file under a local directory, creating the
 * directory if needed. Returns true only when the whole body was copied and the output closed
 * without any exception; otherwise it returns false.
 */
package com.mitadex.color.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private static final String TAG = "d";

    public static boolean download(String urlStr, String localDirStr, String localFileName) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();

            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);

            // The directory and file are touched only after the response stream has opened, so a
            // request that fails at that point creates nothing on disk.
            File localDirFile = new File(localDirStr);
            if (!localDirFile.exists()) {
                localDirFile.mkdirs();
            }

            File localFileFile = new File(localDirStr + File.separator + localFileName);
            out = new BufferedOutputStream(new FileOutputStream(localFileFile), 8192);

            int b;
            // Copies one byte at a time; the 8192-byte buffers on both streams keep each byte from
            // going to the network or disk on its own.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // Closing flushes the output buffer, so the data is on disk before success is
            // reported.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Close failures here are ignored: on success the output was already closed above.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }
}
