// Stand-in for OpenCV's Android glue (org.opencv.android), which needs Android-native libraries.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
