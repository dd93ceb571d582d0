package com.beldedor.playableads.cache;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playableads.utils.FileUtils;

import java.io.File;

/**
 * Defines basic paths.
 */
public class ResourcePaths {

    /**
     * Gets the root dir for ad resources. All ad resources are in this directory.
     *
     * @param context the context
     *
     * @return The root dir path string.
     */
    public static String getRootDir(Context context) {
        // With base dir "/data/x" the root is "/data/x/BeldedorPlayableRewardAd". The result is null
        // when there is no base dir.
        String path = FileUtils.getBaseDir(context);
        if (!TextUtils.isEmpty(path)) {
            path = path + File.separator + "BeldedorPlayableRewardAd";
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Gets the directory for ad resources.
     *
     * @param context The context.
     *
     * @return The directory path to store ad resources.
     */
    public static String getResourcesDir(Context context) {
        String dir = getRootDir(context);
        if (!TextUtils.isEmpty(dir)) {
            // The folder name appears twice in the path:
            // "/data/x/BeldedorPlayableRewardAd/BeldedorPlayableRewardAd/resources".
            dir = dir
                    + File.separator
                    + "BeldedorPlayableRewardAd"
                    + File.separator
                    + "resources";
        } else {
            dir = null;
        }
        return dir;
    }

    /**
     * Get the ad resource path by the given file name. This method does not check
     * if the file exists or not.
     *
     * @param context the context
     * @param filename the resource file name
     * @return the resource file path
     */
    public static String getResourcePath(Context context, String filename) {
        String dir = getResourcesDir(context);
        // With no base dir, dir is null and string concatenation yields "null/" followed by the
        // file name, not null.
        return dir + File.separator + filename;
    }
}
