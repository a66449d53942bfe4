package com.melletia.gb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapFromURLHelper {
    /**
     * Fetches the image at the URL on the caller's thread and decodes it. Returns null when the
     * fetch or the decoding fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try (InputStream input = new URL(src).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
