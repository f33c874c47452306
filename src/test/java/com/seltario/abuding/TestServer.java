package com.seltario.abuding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.MediaServer;

/** Test helper: the server stand-in on a temporary folder, and waiting for the app's threads. */
final class TestServer {
    static final File TESSDATA = new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata");
    static final byte[] APK = "new app package".getBytes();
    /** The card clips, which the server offers for download too. */
    static final File CLIPS = new File("src/main/assets");

    static MediaServer start(int versionCode) throws Exception {
        // A fresh temporary folder per start, so tests never share served files.
        File folder = Files.createTempDirectory("media").toFile();
        // Needs the system Tesseract data; Files.copy throws when it is missing.
        Files.copy(TESSDATA.toPath(), new File(folder, "eng.traineddata").toPath());
        Files.write(new File(folder, "abuding.apk").toPath(), APK);
        for (String clip : CLIPS.list()) {
            Files.copy(new File(CLIPS, clip).toPath(), new File(folder, clip).toPath());
        }
        MediaServer server = new MediaServer(folder, versionCode, "abuding.apk");
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, for 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of a 50 ms sleep give the 30 s; idle time adds to it.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // Runs main-looper tasks posted by the app's background threads; Robolectric does not
            // run them on its own.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private TestServer() {
    }
}
