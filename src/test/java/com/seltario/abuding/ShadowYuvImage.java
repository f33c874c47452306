package com.seltario.abuding;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/** Robolectric 4.18.1 has no YuvImage shadow: this routes compressToJpeg to the real native code. */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
public class ShadowYuvImage {
}
