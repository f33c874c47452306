// Stand-in for OpenCV's Android glue (org.opencv.android): loads the JVM build of OpenCV's
// natives from org.openpnp:opencv instead of the Android libraries.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    private static boolean loaded = false;

    public static synchronized boolean initDebug() {
        try {
            if (!loaded) {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return loaded;
    }

    public static boolean initAsync(String Version, Context AppContext, LoaderCallbackInterface Callback) {
        boolean ok = initDebug();
        if (ok) {
            // Called at once and only on success, unlike OpenCV's asynchronous callback.
            Callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        return ok;
    }
}
