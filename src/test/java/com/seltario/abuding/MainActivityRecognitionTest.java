/*
 * Runs MainActivity's camera recognition under Robolectric by writing NV21 preview frames, built
 * from card pictures, into the buffer the activity queued and firing the preview callback. Each
 * MediaPlayer the app creates after setup is collected, so the list length counts clips started
 * and each data source tells which asset clip played. Permission is answered by calling
 * onRequestPermissionsResult directly.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRecognitionTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File tessdata = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tessdata");
        tessdata.mkdirs();
        // Tesseract looks for trained data in a tessdata folder, so the English model is copied
        // from the system install into the app's files directory before the activity is built.
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").toPath(),
                new File(tessdata, "eng.traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Each file-descriptor source becomes the string fd@ plus its offset, so assertPlaying can
        // tell asset clips apart by their start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // Every clip lasts 1000 ms, which is why waiting 1100 ms below lets a clip finish.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The listener is set after setup, so only players created by later frames are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void answerPermission(int result) {
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {result});
    }

    /** Shows the upright picture of cards/NAME.png (null: no card) to the camera as a preview frame. */
    private void showFrame(String name) throws Exception {
        BufferedImage upright;
        if (name == null) {
            // Without a card the frame is one flat colour, so nothing in it can be read.
            upright = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = upright.getGraphics();
            g.setColor(new java.awt.Color(150, 110, 70));
            g.fillRect(0, 0, 480, 640);
        } else {
            upright = ImageIO.read(getClass().getResource("/cards/" + name + ".png"));
        }
        // The app turns the 640x480 frame by +90 degrees, so the frame holds the picture turned by -90.
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Frame pixel (x, y) takes the upright pixel at column h-1-y and row x; for
                // example frame (0, 0) takes upright (479, 0) and frame (639, 479) takes upright
                // (0, 639).
                int c = upright.getRGB(h - 1 - y, x);
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    // After the 307200-byte Y plane, NV21 keeps one interleaved chroma pair per
                    // 2x2 block; for even x the pair of block x/2 starts at offset x in its row,
                    // so it takes the block's top-left colour.
                    int uv = w * h + (y / 2) * w + x;
                    // V comes first in NV21, so the Cr formula goes at uv and Cb at uv + 1.
                    nv21[uv] = (byte) clamp(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
                    nv21[uv + 1] = (byte) clamp(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
                }
            }
        }
        // As a device does, the camera fills the buffer that the app queued and hands that on.
        byte[] buffer = (byte[]) field("mPreviewData");
        System.arraycopy(nv21, 0, buffer, 0, nv21.length);
        shadowOf((Camera) field("mCamera")).invokePreviewCallback(buffer);
        // Running the main looper lets work posted from the callback, such as starting playback,
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static int clamp(double v) {
        // Rounds, then limits to 0..255; for example 0.5*255 + 128 = 255.5 rounds to 256 and
        // becomes 255.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private void assertPlaying(MediaPlayer player, String card) throws Exception {
        try (AssetFileDescriptor clip = activity.getAssets().openFd(card + ".mp3")) {
            assertEquals(DataSource.toDataSource("fd@" + clip.getStartOffset()), shadowOf(player).getDataSource());
        }
        assertTrue(player.isPlaying());
    }

    @Test
    public void cardInFrontOfCameraPlaysItsClip() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        showFrame("111105");
        assertEquals(1, players.size());
        assertPlaying(players.get(0), "111105");

        showFrame("111105");
        assertEquals("the card held still plays once", 1, players.size());

        // 1100 ms passes the 1000 ms clip length, so the clip has ended before the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        showFrame("111105");
        assertEquals("after the clip ends the card plays again", 2, players.size());
        assertPlaying(players.get(1), "111105");

        // The first frame of a new card differs from the frame before it and counts as movement,
        // so only the second frame plays it.
        showFrame("112340");
        showFrame("112340");
        assertEquals(3, players.size());
        assertPlaying(players.get(2), "112340");
    }

    @Test
    public void clipPlayedForSignedInUserIsReported() throws Exception {
        MediaServer server = TestServer.start(BuildConfig.VERSION_CODE);
        try {
            UserInfo user = new UserInfo("13800138000", "secret1", (MyApplication) activity.getApplication());
            user.m_user_id = 7;
            ((MyApplication) activity.getApplication()).m_curr_user = user;
            answerPermission(PackageManager.PERMISSION_GRANTED);
            showFrame("111105");
            // The expected report is the user id and card number joined by a colon, here 7 and
            // 111105.
            TestServer.waitFor(() -> server.cardReports.contains("7:111105"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noKnownCardPlaysNothing() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Each picture is shown twice so the second frame is still and would be recognized if it
        // held a known card.
        showFrame("999999");
        showFrame("999999");
        showFrame(null);
        showFrame(null);
        assertEquals(0, players.size());
    }

    @Test
    public void frameThatMovedIsNotRecognized() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        showFrame(null);
        // A card right after a blank frame counts as movement and plays nothing; the same picture
        // again is still and plays.
        showFrame("111105");
        assertEquals(0, players.size());
        showFrame("111105");
        assertEquals(1, players.size());
    }

    @Test
    public void cameraIsGivenUpWhileTheScreenIsHiddenAndTakenBackAfter() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Camera camera = (Camera) field("mCamera");
        // Stopping the screen must end the preview and release the camera; after restart the field
        // is read again rather than reusing the released camera.
        controller.pause().stop();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());

        controller.restart().resume();
        assertTrue(shadowOf((Camera) field("mCamera")).isPreviewing());
        showFrame("111105");
        assertEquals(1, players.size());
    }

    @Test
    public void textBinaryWorksOnAnImmutableBitmap() {
        // createBitmap from a colour array gives an immutable bitmap, the case this test covers;
        // with 100 as given, black must become white and light grey transparent.
        Bitmap decoded = Bitmap.createBitmap(new int[] {Color.BLACK, Color.LTGRAY}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap text = new RectCardHaarC().TextBinary(decoded, 100);
        assertEquals(Color.WHITE, text.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, text.getPixel(1, 0));
    }

    @Test
    public void recognitionStartsOnlyWithCameraPermission() throws Exception {
        ImageView start = activity.findViewById(R.id.imageview_listen_start);
        // A denial leaves mCamera null and the start icon unchanged; a later grant opens the
        // camera and switches the icon to reading.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(field("mCamera"));
        assertEquals(R.drawable.listen_start, shadowOf(start.getDrawable()).getCreatedFromResId());

        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNotNull(field("mCamera"));
        assertEquals(R.drawable.reading, shadowOf(start.getDrawable()).getCreatedFromResId());
    }
}
