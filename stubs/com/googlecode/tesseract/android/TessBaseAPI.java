// Stand-in for tess-two's TessBaseAPI (an Android-native library that cannot load on the JVM).
// It does the real OCR with Debian's `tesseract` program: the image is written as a PNG, the
// page segmentation mode and variables are passed on, and the text is read from stdout.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
    public static final class PageSegMode {
        public static final int PSM_SINGLE_LINE = 7;
    }

    /** Border added around the image, as Tesseract advises: it misreads glyphs that touch the edge. */
    private static final int MARGIN = 10;

    private String dataPath;
    private String language;
    private int pageSegMode = 3;
    private final Map<String, String> variables = new LinkedHashMap<>();
    private Bitmap image;

    /** Uses datapath/tessdata/language.traineddata; false when that file is missing. */
    public boolean init(String datapath, String language) {
        this.dataPath = datapath;
        this.language = language;
        return new File(datapath, "tessdata/" + language + ".traineddata").isFile();
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public boolean setVariable(String var, String value) {
        variables.put(var, value);
        // Always true here, even for a name Tesseract does not know; tess-two returns the native
        // call's result.
        return true;
    }

    public void setImage(Bitmap bmp) {
        image = bmp;
    }

    public String getUTF8Text() {
        File png = null;
        try {
            png = File.createTempFile("tess", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                padded(image).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> cmd = new ArrayList<>();
            cmd.add("tesseract");
            cmd.add(png.getAbsolutePath());
            cmd.add("stdout");
            cmd.add("--tessdata-dir");
            cmd.add(new File(dataPath, "tessdata").getAbsolutePath());
            cmd.add("-l");
            cmd.add(language);
            cmd.add("--psm");
            cmd.add(String.valueOf(pageSegMode));
            for (Map.Entry<String, String> v : variables.entrySet()) {
                cmd.add("-c");
                cmd.add(v.getKey() + "=" + v.getValue());
            }
            Process process = new ProcessBuilder(cmd).redirectErrorStream(false).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    text.write(buf, 0, n);
                }
            }
            process.waitFor();
            return text.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    public void end() {
        // Only drops the image, so the object stays usable; tess-two frees the native instance and
        // later calls throw.
        image = null;
    }

    /** The image with a MARGIN border in its background colour, taken as its lightest corner. */
    private static Bitmap padded(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int background = pixels[0];
        for (int c : new int[] {pixels[w - 1], pixels[(h - 1) * w], pixels[w * h - 1]}) {
            if (luminance(c) > luminance(background)) {
                background = c;
            }
        }
        int pw = w + 2 * MARGIN, ph = h + 2 * MARGIN;
        int[] out = new int[pw * ph];
        java.util.Arrays.fill(out, background);
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, out, (y + MARGIN) * pw + MARGIN, w);
        }
        return Bitmap.createBitmap(out, pw, ph, Bitmap.Config.ARGB_8888);
    }

    private static int luminance(int c) {
        return ((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114;
    }
}
