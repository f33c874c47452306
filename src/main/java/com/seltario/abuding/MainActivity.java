/*
 * Reads numbered cards through the back camera and plays a matching audio clip. Once camera
 * permission is granted, preview frames arrive in one reusable NV21 buffer. Each frame is copied,
 * turned into a bitmap rotated by 90 degrees and shown on screen. It is skipped when the
 * RectCardHaarC motion check returns true; otherwise its candidate crops are read by Tesseract,
 * limited to digits. A 5 to 7 character reading that GetCardCategory resolves to a card plays the
 * asset "<number>.mp3" whenever that number differs from the one playing, and for a user with a
 * non-negative id it posts the number with OkHttp. The camera is released in onStop and reopened
 * in onStart only after Tesseract has been set up, and the bottom panels switch to other
 * activities.
 */
package com.seltario.abuding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.googlecode.tesseract.android.TessBaseAPI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends AppCompatActivity
{
    /**
     * Application object shared with other activities; it holds the login and download-finished
     * flags and the current user.
     */
    private MyApplication m_app;

    Activity m_self;
    public Handler m_handler;
    public ImageView m_start_imageview;
    public ImageView m_ear_imageview;

    //定义成员变量
    private Camera mCamera;
    //0 后置，1 前置
    private int mCameraIndex = 0;
    /**
     * Offscreen texture given to the camera as its preview target; frames are read only through
     * the preview callback, never from this texture.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * The single buffer registered with the camera, sized width*height*3/2 for NV21 in
     * initCameara.
     */
    private byte[] mPreviewData;
    /**
     * Same size as mPreviewData; recognition reads this copy so the camera can refill the
     * original.
     */
    private byte[] mPreviewData_backup;
    private Bitmap m_image_toshow;

    /**
     * Preview size as the camera reports it, before the 90-degree rotation; 640x480 here becomes a
     * 480x640 bitmap.
     */
    private int SIZE_HEIGHT;
    private int SIZE_WIDTH;

    /**
     * Set in onCreate: the first to the external storage root, the second to the app files
     * directory that InitTess passes to Tesseract, which looks for its eng data in a tessdata
     * folder beneath it.
     */
    String m_video_save_dir = "";
    String m_tess_save_dir = "";

    /**
     * Created in onCreate, replaced for each new card number, and released and set to null when a
     * clip completes.
     */
    private MediaPlayer mediaPlayer = null;

    public boolean m_playing_flag = false;
    /**
     * Number matched on the latest processed frame, or "" when that frame matched nothing.
     */
    private String m_number_str_curr = "";
    private String m_number_str_old = "";
    /**
     * Number whose clip was last started; it is cleared when the clip completes, and
     * UploadCardResult sends it.
     */
    private String m_number_str_playing = "";

    /**
     * Card found on the latest processed frame, or null when none matched.
     */
    CardInfo m_card0;
    RectCardHaarC m_detect0;
    private GetCardCategory m_card_category;
    TessBaseAPI m_tessBaseAPI;
    private boolean m_is_processing = false;

    //预览回调
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback()
    {
        //此方法里面data 就是回调回来的数据，这个数据是相机固定格式的数据需要转换成yuvimage
        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            try
            {
                // closeCamera nulls the field, so a frame delivered after the camera is released
                // is dropped here without re-queuing the buffer.
                if(mCamera == null) return;

                mCamera.setPreviewTexture(mSurfaceTexture);
                System.arraycopy(mPreviewData, 0, mPreviewData_backup, 0, mPreviewData.length);

                // The buffer is handed back to the camera only after its contents are copied, so
                // the next frame cannot be written into it mid-copy; the backup keeps recognition
                // on one stable snapshot.
                mCamera.addCallbackBuffer(mPreviewData);

                // Recognition runs synchronously inside the callback, which is delivered on the
                // thread that opened the camera, the main thread here, so ShowCurrentFrame may
                // touch views. The logged time is how long the frame held that thread.
                long time_now = System.currentTimeMillis();
                Recog_single_frame(mPreviewData_backup);
                long time_use = System.currentTimeMillis() - time_now;
                Log.v("dhp", "代码运行时间： " + time_use + "ms");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs VideoDownLoad.Excute off the main thread; StartButtonInit starts a new instance on each
     * click while the login flag is set.
     */
    public class ThreadFileDownload extends Thread
    {
        public ThreadFileDownload()
        {
        }

        @Override
        public void run()
        {
            try
            {
                new VideoDownLoad(m_app, MainActivity.this).Excute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles one frame. It converts NV21 to a bitmap through JPEG, rotates it, shows it and runs
     * the motion check. It then reads each candidate crop until one maps to a card, plays that
     * card's clip if its number is new, and triggers the upload.
     */
    private void Recog_single_frame(byte[] yuv_frame)
    {
        try
        {
            // Busy flag that drops frames while one is still being handled. Every exit path below
            // must clear it, or recognition stops for good; the catch below clears it after an
            // exception.
            if (m_is_processing) return;
            m_is_processing = true;

            // Null strides tell YuvImage the planes are packed with row stride equal to the width.
            YuvImage image = new YuvImage(yuv_frame, ImageFormat.NV21, SIZE_WIDTH, SIZE_HEIGHT, null);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The full frame is compressed at quality 100 and decoded again; this round trip is
            // how NV21 data becomes a Bitmap here.
            image.compressToJpeg(new Rect(0, 0, SIZE_WIDTH, SIZE_HEIGHT), 100, stream);
            byte[] rawImage = stream.toByteArray();

            final Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            // rotateBitmap recycles the unrotated bitmap, so only bitmap0 may be used from here
            // on.
            Bitmap bitmap0 = rotateBitmap(bitmap, 90);
            stream.close();

            ///////////////////////////////////////////////////////////////////////////////////////
            ShowCurrentFrame(bitmap0);

            //计算相邻两帧之间的像素差，决定是否检测。
            if(m_detect0.MovePixelDetect(bitmap0))
            {
                m_is_processing = false;
                return;
            }

            ///////////////////////////////////////////////////////////////////////////////////////
            m_number_str_old = m_number_str_curr;

            // Reset first so that a frame with no accepted crop leaves m_card0 null.
            m_card0 = null;
            ArrayList<Bitmap> image_save_all = m_detect0.Detect_contour(bitmap0, 100);
            boolean flag = false;
            // Walks the crops from the last to the first and stops at the first one that resolves
            // to a card, so later crops in the list take priority.
            for(int i_box = image_save_all.size() - 1; i_box >= 0; i_box--)
            {
                String result_str = number_recognize(image_save_all.get(i_box));

                DhpLog.Print("contour index: " + i_box + " result: " + result_str);

                // Length filter before lookup: "12345" (5) and "1234567" (7) go on to SearchCard,
                // while "1234" and "12345678" are skipped.
                if(!result_str.isEmpty() && result_str.length() >= 5 && result_str.length() <= 7)
                {
                    // A null result means no known card; the loop then tries the next crop. On a
                    // hit, the number is taken from the card rather than from the OCR text.
                    m_card0 = m_card_category.SearchCard(result_str);
                    if(m_card0 != null)
                    {
                        m_number_str_curr = m_card0.m_numberStr;
                        flag = true;
                        break;
                    }
                }
            }

            // No card on this frame: the current number is cleared, but the playing number and any
            // running clip are left alone.
            if(!flag)
            {
                m_number_str_curr = "";
                m_is_processing = false;
                return;
            }

            // A card left under the camera does not restart its clip. If "12345" is playing and
            // the next frame reads "12345", nothing happens. Once the clip completes, the playing
            // number is "", so the next match of "12345" plays it again.
            if (m_number_str_curr.compareTo(m_number_str_playing) != 0)
            {
                // Marked as playing before the asset is opened, so a missing clip is not retried
                // on every frame while the same card stays in view.
                m_number_str_playing = m_number_str_curr;
                String filename = m_number_str_playing + ".mp3";

                // Stops and releases the previous player so that only one clip sounds at a time.
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    m_playing_flag = false;

                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                try
                {
                    // A missing asset throws an IOException, caught below, before any new player
                    // is created.
                    AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);

                    if(mediaPlayer == null)
                    {
                        mediaPlayer = new MediaPlayer();
                    }
                    // Offset and length are needed because the descriptor from openFd covers the
                    // packaged file, not just this asset.
                    mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    fileDescriptor.close();
                    // prepare blocks until the clip is ready, still on the callback thread.
                    mediaPlayer.prepare();

                    m_playing_flag = true;
                    // On completion the player is released and the playing number cleared, which
                    // lets the same card trigger its clip again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        @Override
                        public void onCompletion(MediaPlayer player)
                        {
                            m_playing_flag = false;

                            player.release();
                            mediaPlayer = null;
                            m_number_str_playing = "";
                        }
                    });
                    mediaPlayer.start();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // The busy flag is cleared before the upload, which is queued asynchronously and
                // does not hold up frames.
                m_is_processing = false;

                // Reached only when the number differs from the one playing, so a card is uploaded
                // once per play rather than once per frame.
                GetUserIdforCardUpload();
            }
            else
            {
                m_is_processing = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_is_processing = false;
        }
    }

    /**
     * Draws the frame into the same ImageView used as the start button; a null bitmap leaves it
     * empty.
     */
    private void ShowCurrentFrame(Bitmap bt_image)
    {
        ImageView m_image = (ImageView)findViewById(R.id.imageview_listen_start);
        m_image.setImageBitmap(null);
        if (bt_image == null) return;
        m_image.setImageBitmap(bt_image);
    }

    public void saveTextBin(Bitmap text_bin) {
        String appsavedir = m_app.getApplicationContext().getFilesDir().getAbsolutePath();
        File file = new File(appsavedir, "/textbin.bmp");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Tesseract's text for one crop, or "" if setImage or getUTF8Text throws; the caller's
     * length check then rejects it.
     */
    private String number_recognize(Bitmap img)
    {
        String recognizedText = "";

        try
        {
            m_tessBaseAPI.setImage(img);
            recognizedText = m_tessBaseAPI.getUTF8Text();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            recognizedText = "";
        }

        return recognizedText;
    }

    public void showShortMsg(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets up Tesseract with English data, single-line page segmentation and a digits-only
     * whitelist, and creates the contour detector. A non-null m_tessBaseAPI is what onStart later
     * checks before reopening the camera.
     */
    private void InitTess()
    {
        m_tessBaseAPI = new TessBaseAPI();
        m_tessBaseAPI.init(m_tess_save_dir, "eng");
        m_tessBaseAPI.setPageSegMode(TessBaseAPI.PageSegMode.PSM_SINGLE_LINE);
        m_tessBaseAPI.setVariable("tessedit_char_whitelist", "0123456789");

        m_detect0 = new RectCardHaarC();
    }

    /**
     * Opens the camera and starts its preview before Tesseract exists. Because frames are
     * delivered on this same main thread, none can be handled until this method returns with
     * m_detect0 and m_tessBaseAPI set.
     */
    public void StartRecog()
    {
        initCameara();
        setCallback();
        InitTess();
    }

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1; //定义申请码。
    private static String[] PERMISSIONS_CAMREA = {android.Manifest.permission.CAMERA};

    /**
     * Returns false only when the check reports the permission as not granted; if the check itself
     * throws, it reports true.
     */
    private boolean CheckCameraPermission()
    {
        try
        {
            int permission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows an explanation first; only the confirm button goes on to request the permission.
     */
    private void AlertCameraPermission()
    {
        try
        {
            final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
            normalDialog.setTitle("使用提示");
            normalDialog.setMessage("为了更好地为您提供服务，阿卜丁听听会申请相机的使用权限，目的仅用于扫码卡片发出音频声音");
            normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    GetCameraPermission();
                }
            });
            normalDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult with REQUEST_CAMERA.
     */
    public void GetCameraPermission()
    {
        try
        {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMREA, REQUEST_CAMERA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public MainActivity()
    {
    }

    /**
     * The button and panel setup runs before m_app is assigned; their listeners read m_app only
     * when clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ///////////////////////////////////////////////////////////////////////////////////////////
        m_self = this;
        m_card_category = new GetCardCategory();

        StartButtonInit();
        EarButtonInit();
        DianboButtonInit();
        FindLayoutInit();
        TingtingLayoutInit();
        MallLayoutInit();
        PersonalLayoutInit();

        m_app = (MyApplication)getApplication();
        // Login stays false until UserInit at the end of onCreate succeeds, and start-button
        // clicks before that are ignored.
        m_app.m_login_flag = false;
        m_app.m_download_file_finished = true;

        m_handler = new Handler();

        // Always true for a new activity, so an idle player exists until the first recognized card
        // replaces it.
        if(mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }

        m_video_save_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        m_tess_save_dir = m_app.getApplicationContext().getFilesDir().getAbsolutePath();

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initOpenCv(this);

        TextView textView = (TextView)findViewById(R.id.textview_promote);
        // The prompt text only reacts while a download is still running, by showing a toast.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!m_app.m_download_file_finished)
                {
                    Toast.makeText(MainActivity.this, "正在下载资源文件...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //////////////////////////////////////////////////////////////////////////
        UserInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The about-us item opens AboutUs; every item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        if(id==R.id.action_aboutus){
            Intent intent = new Intent(this, AboutUs.class);
            this.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        // On the first start after onCreate, Tesseract is still null, so no camera is opened until
        // StartRecog runs.
        super.onStart();
        // Recognition that was running before onStop gets its camera back.
        if (m_tessBaseAPI != null && mCamera == null)
        {
            initCameara();
            setCallback();
        }
    }

    @Override
    protected void onStop()
    {
        // The camera is given up while the screen is hidden, so other apps can use it.
        if (mCamera != null)
        {
            closeCamera();
        }
        super.onStop();
    }


    /**
     * Releases the camera if it is held and ends the Tesseract engine, so both native resources
     * are freed with the activity.
     */
    @Override
    protected void onDestroy() {
        if (mCamera != null) {
            closeCamera();
        }
        if (m_tessBaseAPI != null) {
            m_tessBaseAPI.end();
        }
        super.onDestroy();
    }

    /**
     * Opens the camera at mCameraIndex and sizes both frame buffers from its current preview size.
     * It then applies NV21 previews, a matching picture size, continuous-video focus and zoom 0.
     * Any failure is only printed, which can leave mCamera null; setCallback then returns early.
     */
    private void initCameara()
    {
        try
        {
            mCamera = Camera.open(mCameraIndex);
            Camera.Parameters parameters = mCamera.getParameters();

            // The size is read before any size is set, so it is whatever the camera already uses;
            // setPreviewSize below re-applies the same value.
            SIZE_WIDTH = parameters.getPreviewSize().width;
            SIZE_HEIGHT = parameters.getPreviewSize().height;

            // NV21 is a full-size luma plane plus a half-size interleaved chroma plane. For
            // 1280x720 that is 921600 + 460800 = 1382400 bytes.
            mPreviewData = new byte[(SIZE_WIDTH * SIZE_HEIGHT * 3 / 2)];
            mPreviewData_backup = new byte[(SIZE_WIDTH * SIZE_HEIGHT * 3 / 2)];

            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(SIZE_WIDTH, SIZE_HEIGHT);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(SIZE_WIDTH, SIZE_HEIGHT);

            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            Rect areaRect1 = new Rect(-100, -100, 100, 100);
            areas.add( new Camera.Area( areaRect1, 1000 ));

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            parameters.setZoom(0);

            mCamera.setParameters(parameters);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Points the camera at the offscreen texture and registers the buffered callback with the
     * single buffer. At most one frame is outstanding until onPreviewFrame queues the buffer
     * again.
     */
    private void setCallback()
    {
        try
        {
            mSurfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            if(mCamera == null) return;

            mCamera.setPreviewTexture(mSurfaceTexture);

            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
            mCamera.addCallbackBuffer(mPreviewData);
            mCamera.startPreview();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input. When createBitmap hands back the source itself the source is
     * kept; otherwise the source is recycled and must not be used by the caller.
     */
    private Bitmap rotateBitmap(Bitmap origin, float degree)
    {
        if (origin == null)
        {
            return null;
        }
        else
            {
            int width = origin.getWidth();
            int height = origin.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // 围绕原地进行旋转
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
            if (newBM.equals(origin))
            {
                return newBM;
            }
            else
                {
                origin.recycle();
                return newBM;
            }
        }
    }

    /**
     * Callers check that mCamera is non-null first. Nulling the field is what makes onPreviewFrame
     * drop late frames and lets onStart see that the camera must be reopened.
     */
    private void closeCamera()
    {
        mCamera.stopPreview();
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.release();
        mCamera = null;
    }

    /**
     * The local flag is set when any entry is denied, and recognition starts only when it stays
     * false. An empty result array also leaves it false, so StartRecog runs in that case too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(REQUEST_CAMERA == requestCode)
        {
            boolean permission = false;
            for(int i = 0; i < grantResults.length; i++)
            {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    permission = true;
                }
            } // End of for(int i = 0 ; i < grantResults.length ; i++) ...

            if (!permission)
            {
                StartRecog();

                // Switches the start image to the reading drawable once recognition has begun.
                m_start_imageview.setImageDrawable(getResources().getDrawable(R.drawable.reading));
            }
        } //End of if(REQUEST_CAMERA == requestCode) ...
    } // End of public void onRequestPermissionsResult(int requestCode, String[] permissions , int[] grantResults)...

    /**
     * Uses the OpenCV library bundled in the app when initDebug finds it, and otherwise asks the
     * OpenCV Manager to load it asynchronously. A SUCCESS status is a no-op in the callback, while
     * any other status is left to BaseLoaderCallback's default handling.
     */
    public static void initOpenCv(Context context)
    {
        // 1. 创建回调对象
        BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status)
            {
                super.onManagerConnected(status);
                switch (status)
                {
                    case BaseLoaderCallback.SUCCESS:
                        break;
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };

        // 2. 根据OpenCV 的管理版本号确认是否初始化成功
        if (!OpenCVLoader.initDebug())
        {
            Log.d("OpenCV","Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("4.3.0", context, mLoaderCallback);
        }
        else
            {
                Log.d("OpenCV","OpenCV library found inside package. Using it!");
                mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            }
    }

    /**
     * One client shared by all uploads from this activity.
     */
    final OkHttpClient client = new OkHttpClient();
    private String m_card_url = "http://media.example/api/card";

    /**
     * Posts the form fields userId and number, where number is the one just marked as playing. The
     * call is queued asynchronously; a failure is only printed and the response is closed without
     * being read.
     */
    private void UploadCardResult()
    {
        try
        {
            FormBody body = new FormBody.Builder()
                    .add("userId", "" + m_user_id)
                    .add("number", m_number_str_playing)
                    .build();
            Request request = new Request.Builder().url(m_card_url).post(body).build();
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    response.close();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copied from the current user before each upload; it stays -1 until the first one.
     */
    private int m_user_id = -1;
    /**
     * Uploads only when a current user exists with a non-negative id.
     */
    private void GetUserIdforCardUpload()
    {
        try
        {
            // 未登录的用户不上传
            if (m_app.m_curr_user == null || m_app.m_curr_user.m_user_id < 0) return;

            m_user_id = m_app.m_curr_user.m_user_id;
            UploadCardResult();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The login flag becomes true only if UserSetting returns without throwing.
     */
    private void UserInit()
    {
        try
        {
            m_app.UserSetting();
            m_app.m_login_flag = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each click while logged in starts another download thread; the return value is always 0.
     */
    private int StartButtonInit()
    {
        try
        {
            m_start_imageview = (ImageView)findViewById(R.id.imageview_listen_start);
            m_start_imageview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if(m_app.m_login_flag)
                        {
                            new ThreadFileDownload().start();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Asks through the explanation dialog when the permission is missing; otherwise it starts
     * recognition and changes the start image, the same steps as after a granted request.
     */
    public void StartRecogAndChangePicture()
    {
        boolean permission = CheckCameraPermission();
        if(!permission)
        {
            AlertCameraPermission();
        }
        else if (permission)
        {
            StartRecog();
            m_start_imageview.setImageDrawable(getResources().getDrawable(R.drawable.reading));
        }
    }

    private int EarButtonInit()
    {
        try
        {
            m_ear_imageview = (ImageView)findViewById(R.id.imageview_ear);
            m_ear_imageview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(m_app.m_download_file_finished)
                    {
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public PercentLinearLayout m_dianbo_layout;
    private int DianboButtonInit()
    {
        return 0;
    }

    public PercentLinearLayout m_find_layout;
    private int FindLayoutInit()
    {
        return 0;
    }

    public PercentLinearLayout m_tingting_layout;
    /**
     * Opening MainActivity with NEW_TASK and CLEAR_TASK replaces the whole task, so this instance
     * is destroyed and recognition starts from scratch.
     */
    private int TingtingLayoutInit()
    {
        try
        {
            m_tingting_layout = (PercentLinearLayout)findViewById(R.id.layout_init_tingting);
            m_tingting_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainActivity.this.startActivity(intent);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public PercentLinearLayout m_mall_layout;
    /**
     * Passes only a title extra, so MallActivity's url extra reads as null.
     */
    private int MallLayoutInit()
    {
        try
        {
            m_mall_layout = (PercentLinearLayout)findViewById(R.id.layout_init_mall);
            m_mall_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(MainActivity.this, MallActivity.class);
                    intent.putExtra("title", "商城");
                    MainActivity.this.startActivity(intent);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public PercentLinearLayout m_mine_layout;
    /**
     * Opens PersonalActivity in a fresh task, but only while no download is in progress.
     */
    private int PersonalLayoutInit()
    {
        try
        {
            m_mine_layout = (PercentLinearLayout)findViewById(R.id.layout_init_mine);
            m_mine_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (m_app.m_download_file_finished)
                    {
                        try
                        {
                            Intent intent = new Intent(MainActivity.this, PersonalActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
}
