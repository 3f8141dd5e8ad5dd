package com.ralnerix.cheezfunvideos.support;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos are kept: Video/CheezFun/ in external storage.
 */
public class ImageStorage {
    private static final String FOLDER = "Video/CheezFun/";

    public static File getDownloadedImage(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), FOLDER + fileName);
    }
}
