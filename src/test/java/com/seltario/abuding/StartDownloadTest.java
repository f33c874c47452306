/*
 * Robolectric tests of the start button, with MediaServer answering as the JVM's HTTP proxy. Each
 * click runs the app's download and update flow on its own threads. The tests poll with
 * TestServer.waitFor until the camera prompt titled "使用提示" appears, which marks the end of that
 * flow, and then check the downloaded files, the progress prompts, the notification and the
 * install intent. The cases are: no data present, data already present with a newer version
 * offered, and a data download cut off partway.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class StartDownloadTest {
    /**
     * Set by each test; tearDown stops it, which also clears the proxy properties so the next test
     * starts without a stale proxy.
     */
    private MediaServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Each card clip now in external storage, as the server offered it. */
    private static void assertClipsDownloaded() throws Exception {
        // Every asset is compared byte for byte with the file of the same name in the root of
        // external storage.
        for (String clip : TestServer.CLIPS.list()) {
            assertArrayEquals(clip, Files.readAllBytes(new File(TestServer.CLIPS, clip).toPath()),
                    Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), clip).toPath()));
        }
    }

    private static boolean askedForCamera() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is recognised only by its title; any other latest dialog gives false, so
        // waitFor keeps polling.
        return dialog != null && "使用提示".equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void startButtonDownloadsDataChecksUpdateAndStartsRecognition() throws Exception {
        server = TestServer.start(BuildConfig.VERSION_CODE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> prompts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.textview_promote)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                prompts.add(s.toString());
            }
        });

        activity.findViewById(R.id.imageview_listen_start).performClick();
        TestServer.waitFor(StartDownloadTest::askedForCamera);

        File data = new File(activity.getFilesDir(), "tessdata/eng.traineddata");
        assertArrayEquals(Files.readAllBytes(TestServer.TESSDATA.toPath()), Files.readAllBytes(data.toPath()));
        assertClipsDownloaded();
        // For example "下载资源数据，42%..." matches: one or more digits, a percent sign and three
        // literal dots.
        assertTrue(prompts.stream().anyMatch(p -> p.matches("下载资源数据，\\d+%\\.\\.\\.")));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue("the update check found no newer version", ((MyApplication) activity.getApplication()).m_download_file_finished);
        // With the same version code on offer, nothing is installed, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withDataPresentTheMissingClipsAndTheUpdateAreDownloaded() throws Exception {
        // Offering one version above the app's makes the update check download the APK and start
        // its installation.
        server = TestServer.start(BuildConfig.VERSION_CODE + 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File data = new File(activity.getFilesDir(), "tessdata/eng.traineddata");
        data.getParentFile().mkdirs();
        // Distinct content shows whether the data file is downloaded again; the check further on
        // expects it to be left untouched.
        Files.write(data.toPath(), "data already here".getBytes());

        activity.findViewById(R.id.imageview_listen_start).performClick();
        TestServer.waitFor(StartDownloadTest::askedForCamera);

        assertEquals("data already here", new String(Files.readAllBytes(data.toPath())));
        assertClipsDownloaded();
        File apk = new File(Environment.getExternalStorageDirectory(), "abuding.apk");
        assertArrayEquals(TestServer.APK, Files.readAllBytes(apk.toPath()));
        // The first started activity is expected to be the installer's VIEW intent.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.seltario.abuding.fileProvider", install.getData().getAuthority());
        // Reading the content URI back through the resolver shows that the FileProvider maps it to
        // the downloaded APK.
        assertArrayEquals(TestServer.APK, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void aDownloadCutOffMidFileLeavesNoPartialFile() throws Exception {
        server = TestServer.start(BuildConfig.VERSION_CODE);
        // The real server's port is kept so the cutting thread can point the proxy back at it.
        String serverPort = System.getProperty("http.proxyPort");
        // An ephemeral loopback port with a backlog of one, since only a single connection is
        // served.
        ServerSocket cutting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The app's next HTTP request goes to this socket instead of MediaServer.
        System.setProperty("http.proxyPort", String.valueOf(cutting.getLocalPort()));
        new Thread(() -> {
            try (Socket socket = cutting.accept()) {
                // One read consumes the request, up to 4096 bytes, before the reply is sent.
                socket.getInputStream().read(new byte[4096]);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                // 100000 bytes are announced but only 5000 are sent, so the client sees a body
                // that breaks off partway.
                out.write(new byte[5000]);
                out.flush();
                Thread.sleep(200);
                // The proxy is pointed back at MediaServer before the reset, so the app's later
                // requests reach the real server.
                System.setProperty("http.proxyPort", serverPort);
                socket.setSoLinger(true, 0); // the connection is reset halfway through the file
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.imageview_listen_start).performClick();
        TestServer.waitFor(StartDownloadTest::askedForCamera);
        // The accept thread has already served its one connection; closing frees the port.
        cutting.close();

        // The cut-off response is expected to be the data file's, and its truncated bytes must not
        // remain under the final name.
        assertFalse(new File(activity.getFilesDir(), "tessdata/eng.traineddata").exists());
    }
}
