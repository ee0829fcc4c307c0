/*
 * Reads the whole bdad.json asset into a string in 4 KB chunks and closes the stream whether or
 * not the read succeeded.
 */
package com.master.booster.ads;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public class AssetJsonReader {

    private static final String TAG = "AssetJsonReader";

    public static String readBdadJson(Context context) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final int BUFFER_SIZE = 1024 * 4;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(context.getAssets().open("bdad.json"));

            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            // On an IOException the message is only logged and the bytes read so far are still
            // returned, so a missing asset yields an empty string, not null.
            Log.e("", "IOException :" + e.getMessage());
        } finally {
            closeQuietly(in);
        }
        // toString() decodes the bytes with the platform default charset.
        return bos.toString();
    }

    /**
     * Does nothing for null and swallows any IOException thrown by close().
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

}
