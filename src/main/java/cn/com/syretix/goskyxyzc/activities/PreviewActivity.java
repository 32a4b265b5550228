package cn.com.syretix.goskyxyzc.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class PreviewActivity extends AppCompatActivity {

    private static final String TAG = "PreviewActivity";

    /**
     * Render and aspect-ratio selectors handed to IjkVideoView in initVideoView, onResume and
     * stopAndRestartPlayback, so every (re)start uses the same view settings.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 5;

    private String mVideoPath;

    private IjkVideoView mVideoView;

    private ImageView mTakePictureButton;
    private ImageView mRecordVideoButton;
    private ImageView mSetVrModeButton;
    private ImageView mSetVideoRotationButton;
    private ImageView mOpenGalleryButton;
    private ProgressBar mProgressBar;
    private ImageView back;

    /**
     * Static, so the chosen rotation outlives a single activity instance within the process; the
     * rotation button cycles it through 0, 90, 180, 270 and back to 0.
     */
    private static int videoRotationDegree = 0;

    private Timer mInsertTimer;
    /**
     * Filled from the raw resource R.raw.cif in onCreate; stays null if that read throws.
     */
    private byte[] cifVideoData;
    private boolean inserting = false;
    /**
     * Toggled only by setOutputVideo, which also pushes the new value to the player.
     */
    private boolean bOutputVideo = false;

    /**
     * Asks XXPermissions for MANAGE_EXTERNAL_STORAGE; a grant needs no further action, since the
     * capture paths are resolved again at each capture.
     */
    private void reqWrite(){
        XXPermissions.with(PreviewActivity.this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")

                .request(new OnPermissionCallback(){

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // When the user chose not to be asked again, no dialog can be shown, so
                        // the permission settings screen is opened instead.
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(PreviewActivity.this, permissions);
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);

        try {
            // A failed device query is only logged; the preview still starts.
            TCPClient.getInstance().getInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }

        reqWrite();


        // Native player libraries must be loaded before any IjkMediaPlayer use;
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // init UI
        mVideoPath = "udp://" + AppSettings.deviceIp() + ":7070/";
        mVideoView = findViewById(R.id.video_view);

        // finish() only schedules the activity to close, so the rest of onCreate still runs after
        // a failed init.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }
        // The whole resource is read into cifVideoData sized by available() with one read call;
        // any exception is logged and leaves the field null.
        try (InputStream inputStream = getResources().openRawResource(R.raw.cif)) {
            cifVideoData = new byte[inputStream.available()];
            inputStream.read(cifVideoData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTakePictureButton = findViewById(R.id.open_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(1);
            }
        });
        mRecordVideoButton = findViewById(R.id.img_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });
        mSetVrModeButton = findViewById(R.id.set_vr_mode_button);
        mSetVrModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips VR mode based on the state the view reports, so no separate flag has to be
                // kept in sync.
                setVrMode(!mVideoView.isVrMode());
            }
        });
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSetVideoRotationButton = findViewById(R.id.set_video_rotation_button);
        mSetVideoRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 90 and taking the remainder keeps the angle in range, e.g. 270 + 90 = 360
                // becomes 0.
                videoRotationDegree += 90;
                videoRotationDegree = videoRotationDegree % 360;
                setVideoRotation(videoRotationDegree);
            }
        });
        // Despite the view id, this button opens SDFileActivity with extra "type" = 0.
        mOpenGalleryButton = findViewById(R.id.set_video_rotation_180_button);
        mOpenGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent", "SDFileActivity");
                Intent intent = new Intent(PreviewActivity.this, SDFileActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        mProgressBar = findViewById(R.id.progressBar);

        setTakePhotoCallBack();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a slide to the right; super.onBackPressed
        // already finishes the activity.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without background play the player is fully stopped and released, which is why onResume
        // sets the path and starts again; the progress bar is shown so it stays visible until the
        // next onPrepared hides it.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake only while in the foreground; onPause clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        // The path is set again because onStop or the completion listener may have released the
        // player since the last start.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stopping here only requests the stop; the recording flag and button icon change when
        // mRecordVideoListener reports the result.
        if (recording) {
            mVideoView.stopRecordVideo();
        }
        // Halts the heartbeat started in onStartPlayback; it resumes only after the next
        // onPrepared.
        UdpTaskCenter.sharedCenter().setSendHeartBeat(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IjkMediaPlayer.native_profileEnd();
        removeTakePhotoCallBack();
    }



    /**
     * Returns false for a null view or a null path, and true once listeners, options and the data
     * source are all set.
     */
    private boolean initVideoView(IjkVideoView videoView, String videoPath) {
        if (videoView == null) {
            return false;
        }
        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        videoView.setOnReceivedFrameListener(mReceivedFrameListener);
        videoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);
        videoView.setOnCompletionListener(mPlayerCompletionListener);

        // Options are applied before setVideoPath, which is the last setup step.
        applyOptionsToVideoView(videoView);

        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        } else {
            Log.e(TAG, "Null Data Source\n");
            return false;
        }

        return true;
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // Starts from the library defaults; framedrop 1 lets the player drop late frames, iformat
        // forces MJPEG input, and mediacodec 0 keeps hardware decoding off.
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("framedrop", 1L);
        options.setPlayerOption("start-on-prepared", 0L);

        options.setPlayerOption("initial_timeout", 500000L);
        options.setPlayerOption("stimeout", 500000L);
        options.setPlayerOption("http-detect-range-support", 0L);
        options.setPlayerOption("iformat", "mjpeg");
        options.setPlayerOption("skip_loop_filter", 48L);
        options.setPlayerOption("mediacodec", 0L);
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 2L);
        options.setPlayerOption("readtimeout", 5000000L);

        // These entries configure captured images and recorded video, including x264 encoding with
        // crf=20.
        options.setPlayerOption("preferred-image-type",0L);
        options.setPlayerOption("image-quality-min",2L);
        options.setPlayerOption("image-quality-max",20L);
        options.setPlayerOption("preferred-video-type",2L);
        options.setPlayerOption("video-need-transcoding",1L);
        options.setPlayerOption("mjpeg-pix-fmt",1L);

        options.setPlayerOption("video-quality-min",2L);
        options.setPlayerOption("video-quality-max",20L);
        options.setPlayerOption("x264-option-preset",0L);
        options.setPlayerOption("x264-option-tune",5L);
        options.setPlayerOption("x264-option-profile",1L);
        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }

    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView ijkPlayer) {
            onStartPlayback();
        }
    };

    /**
     * Runs on every prepare, including after each reconnect, so the UDP listener and heartbeat
     * task are started again each time.
     */
    private void onStartPlayback() {
        showToast("start show");
        mProgressBar.setVisibility(View.INVISIBLE);

        UdpTaskCenter.sharedCenter().listen(AppSettings.deviceIp(),8990);
        UdpTaskCenter.sharedCenter().heartBeatTask();
        UdpTaskCenter.sharedCenter().setSendHeartBeat(true);

    }

    private static final int RECONNECT_INTERVAL = 500;

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView ijkPlayer, int framework_err, int impl_err) {
            // Returns true to report the error as handled and schedules a teardown and restart
            // instead.
            stopAndRestartPlayback();
            return true;
        }
    };

    private void stopAndRestartPlayback() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Both runnables go on the view's message queue; the immediate teardown runs before the
        // restart delayed by RECONNECT_INTERVAL (500 ms).
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView ijkPlayer, byte[] data) {
            // Logs the RTCP sender-report bytes both as text and as a number array; nothing else
            // uses them.
            Log.d(TAG, new String(data) + Arrays.toString(data));
        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView ijkPlayer, byte[] data) {
            // Data is decoded as UTF-8 and must match a command exactly; any other payload is
            // ignored.
            final String dataStr = new String(data, Charset.forName("utf-8"));
            if (dataStr.equals("TAKE PHOTO")) {
                takePhoto(1);
            } else if (dataStr.equals("RECORD VIDEO")) {
                recordVideo();
            }
        }
    };

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView ijkPlayer, int resultCode, String filePath) {
            // Result 1 shows a completion toast, 0 means the file was saved and is announced to
            // the media scanner so galleries see it, negative means failure; other positive codes
            // are only logged.
            if(resultCode == 1){
                showToast("拍照完成");
                Log.e("photo ","photo down" + filePath);
            } else  if (resultCode == 0) {
                showToast("照片保存在：" + filePath);
                Log.e("photo ","photo saved" + filePath);
                // Send a broadcast message to update system album.
                PreviewActivity.this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
            } else if (resultCode < 0) {
                showToast("拍照失败");
                Log.e("photo ","photo error" + filePath);
            }
            Log.e("photo ","photo resultCode" + resultCode + "---" + filePath);
        }
    };

    private boolean recording = false;
    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView ijkPlayer, int resultCode, String filePath) {
            // The UI work is posted to the main looper so the button image and toast are changed
            // on the UI thread, whichever thread delivers the callback.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Negative means failure and 0 means recording started; any positive code
                    // means the recording finished, and the file is then passed to the media
                    // scanner.
                    if (resultCode < 0) {
                        recording = false;
                        mRecordVideoButton.setImageDrawable(getResources().getDrawable(R.drawable.vedio));
                        showToast("结束失败");
                    } else if (resultCode == 0) {
                        recording = true;
                        mRecordVideoButton.setImageDrawable(getResources().getDrawable(R.drawable.vedioin));
                        showToast("开始录像");
                    } else {
                        mRecordVideoButton.setImageDrawable(getResources().getDrawable(R.drawable.vedio));
                        showToast("录像完成");
                        PreviewActivity.this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                        recording = false;
                    }
                }
            });

        }
    };

    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView ijkPlayer, byte[] data, int width, int height, int pixelFormat) {
            Log.d(TAG, "OnReceivedFrameListener: len = " + data.length + ", w = " + width + ", h = " + height + ", pf = " + pixelFormat);
        }
    };

    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener = new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView ijkPlayer, byte[] data, int width, int height, int pixelFormat, int isOutputVideo, int degree) {
            // The reported degree is reduced modulo 360 and only logged.
            int degreenow=degree%360;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }


            });
            Log.e("arsen","degreenow" + degreenow);
        }
    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView ijkPlayer) {

            // On completion the player is released without a restart, unlike the error path; the
            // next onResume starts it again.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    /**
     * Forwards raw bytes through the player's connection; any exception is logged and swallowed.
     */
    public void sendData(byte[] data){
        try {
            mVideoView.sendData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory comes from getPhotoDirPath and can be null if storage is unavailable; it is
     * passed on as is, and a failure in takePicture is only logged.
     */
    private void takePhoto(int type) {
        String filePath = getPhotoDirPath();
        String fileName = getMediaFileName();
        try {
            Log.e("photo","filepath:" + filePath + "---" + fileName);
            mVideoView.takePicture(filePath, fileName, -1, -1, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses stop or start from the recording flag, which this method never changes; it flips
     * only when mRecordVideoListener reports a result.
     */
    private void recordVideo() {

        if (recording) {
            if (inserting) {
                mVideoView.stopInsertVideo();
            }
            mVideoView.stopRecordVideo();
        } else {
            String filePath = getVideoDirPath();
            String fileName = getMediaFileName();

            try {
                mVideoView.startRecordVideo(filePath, fileName, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stopping cancels and purges mInsertTimer when one exists before stopping the insert on the
     * player.
     */
    private void insertVideo() {
        if (inserting) {
            if (mInsertTimer != null) {
                mInsertTimer.purge();
                mInsertTimer.cancel();
            }
            mVideoView.stopInsertVideo();
        } else {
            mVideoView.startInsertVideo(356, 288, 5);
        }
    }

    /**
     * Sets processed output and original output to opposite values, so after each call exactly one
     * of them is enabled.
     */
    private void setOutputVideo() {
        bOutputVideo = !bOutputVideo;
        mVideoView.setOutputVideo(bOutputVideo);
        mVideoView.setOutputOriginalVideo(!bOutputVideo);
    }

    private void setVrMode(boolean vrMode) {
        mVideoView.setVrMode(vrMode);
    }

    private void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    private void setVideoRotation180(boolean rotation180) {
        mVideoView.setRotation180(rotation180);
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private static final String HOME_PATH_NAME = "MediaStream";
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";

    /**
     * Resolves <external storage>/MediaStream as a canonical path without creating it; any
     * exception yields null.
     */
    public static String getHomePath() {
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
            File file = new File(path, HOME_PATH_NAME);
            path = file.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }
    /**
     * A null parent yields null; a missing directory is created, but the mkdirs result is not
     * checked here, and any exception leaves the result null.
     */
    public static String getSubDir(String parentPath, String name) {
        String path = null;
        if (parentPath == null) {
            return null;
        }
        try {

            File file = new File(parentPath, name);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }
    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }
    /**
     * Checks the directory again and returns null if it is still missing and cannot be created, so
     * callers get either an existing absolute path or null.
     */
    public static String getPhotoDirPath() {
        String photoPath = getPhotoPath();
        if (photoPath == null) {
            return null;
        }
        File file = new File(photoPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }
    /**
     * Same checks as getPhotoDirPath, applied to MediaStream/Movie.
     */
    public static String getVideoDirPath() {
        String videoPath = getVideoPath();
        if (videoPath == null) {
            return null;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }
    /**
     * The pattern pads seconds to three digits, so 14:05:07 becomes "1405007" after the date part;
     * names only resolve to the second, so two captures within one second get the same base name.
     */
    public static String getMediaFileName() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Lets a photo request arriving through UdpTaskCenter trigger the same takePhoto(1) as the
     * button; the callback is removed in onDestroy.
     */
    private void setTakePhotoCallBack(){
        UdpTaskCenter.sharedCenter().setOnTakePhoto(new UdpTaskCenter.OnTakePhoto() {
            @Override
            public void takercvPhoto() {
                takePhoto(1);
            }

        });
    }

    private void removeTakePhotoCallBack(){
        UdpTaskCenter.sharedCenter().removeTakePhoto();
    }
}
