// Stand-in for the ijkplayer library's IjkVideoView: a plain view that decodes no stream. start()
// after a path reports prepared; photos are real JPEG files and recordings real (empty) .mp4
// files; VR, rotation and output switches are kept as state. reportError and receiveData let a
// run or a test play the player's part for errors and data carried in the stream.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView ijkPlayer);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView ijkPlayer, int framework_err, int impl_err);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView ijkPlayer, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView ijkPlayer, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView ijkPlayer, int resultCode, String filePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView ijkPlayer, int resultCode, String filePath);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView ijkPlayer, byte[] data, int width, int height, int pixelFormat);
        }

        interface OnReceivedOriginalDataListener {
            void onReceivedOriginalData(IjkVideoView ijkPlayer, byte[] data, int width, int height, int pixelFormat, int isOutputVideo, int degree);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView ijkPlayer);
        }
    }

    private IVideoView.OnPreparedListener mOnPreparedListener;
    private IVideoView.OnErrorListener mOnErrorListener;
    private IVideoView.OnReceivedRtcpSrDataListener mOnReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener mOnReceivedDataListener;
    private IVideoView.OnTookPictureListener mOnTookPictureListener;
    private IVideoView.OnRecordVideoListener mOnRecordVideoListener;
    private IVideoView.OnReceivedFrameListener mOnReceivedFrameListener;
    private IVideoView.OnReceivedOriginalDataListener mOnReceivedOriginalDataListener;
    private IVideoView.OnCompletionListener mOnCompletionListener;

    private IjkMpOptions mOptions;
    private int mRender;
    private int mAspectRatio;
    private String mPath;
    private boolean mBackgroundPlay = false;
    private boolean mVrMode = false;
    private int mVideoRotation = 0;
    private boolean mRotation180 = false;
    private boolean mOutputVideo = false;
    private boolean mOutputOriginalVideo = false;
    private boolean mInserting = false;
    private File mRecordFile;
    private FileOutputStream mRecordStream;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) { mOnPreparedListener = l; }
    public void setOnErrorListener(IVideoView.OnErrorListener l) { mOnErrorListener = l; }
    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) { mOnReceivedRtcpSrDataListener = l; }
    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) { mOnReceivedDataListener = l; }
    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) { mOnTookPictureListener = l; }
    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) { mOnRecordVideoListener = l; }
    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) { mOnReceivedFrameListener = l; }
    public void setOnReceivedOriginalDataListener(IVideoView.OnReceivedOriginalDataListener l) { mOnReceivedOriginalDataListener = l; }
    public void setOnCompletionListener(IVideoView.OnCompletionListener l) { mOnCompletionListener = l; }

    public void setOptions(IjkMpOptions options) { mOptions = options; }
    public void setRender(int render) { mRender = render; }
    public void setAspectRatio(int aspectRatio) { mAspectRatio = aspectRatio; }

    public void setVideoPath(String path) {
        mPath = path;
    }

    /** Reports prepared on the UI thread, unless playback was stopped before. */
    public void start() {
        if (mPath == null) {
            return;
        }
        final String path = mPath;
        post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(mPath) && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkVideoView.this);
                }
            }
        });
    }

    public void stopPlayback() { mPath = null; }
    public void release(boolean clearTargetState) { mPath = null; }
    public boolean isBackgroundPlayEnabled() { return mBackgroundPlay; }
    public void enterBackground() { mBackgroundPlay = true; }
    public void stopBackgroundPlay() { mBackgroundPlay = false; }

    public boolean isVrMode() { return mVrMode; }
    public void setVrMode(boolean vrMode) { mVrMode = vrMode; }
    public int getVideoRotation() { return mVideoRotation; }
    public void setVideoRotation(int degree) { mVideoRotation = degree; }
    public void setRotation180(boolean rotation180) { mRotation180 = rotation180; }
    public void setOutputVideo(boolean output) { mOutputVideo = output; }
    public void setOutputOriginalVideo(boolean output) { mOutputOriginalVideo = output; }
    public void startInsertVideo(int width, int height, int fps) { mInserting = true; }
    public void stopInsertVideo() { mInserting = false; }

    /** Sends data to the device at the stream's address. */
    public void sendData(byte[] data) throws IOException {
        Uri uri = Uri.parse(mPath);
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(uri.getHost()), uri.getPort()));
        socket.close();
    }

    /** Writes "<dir>/<name>.jpg" and reports 0 with its path, or -1 if it cannot be written. */
    public void takePicture(String dir, String name, int width, int height, int type) {
        String path = new File(dir, name + ".jpg").getPath();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            mOnTookPictureListener.onTookPicture(this, 0, path);
        } catch (IOException e) {
            mOnTookPictureListener.onTookPicture(this, -1, path);
        }
    }

    /** Creates "<dir>/<name>.mp4" and reports 0, or -1 if it cannot be created. */
    public void startRecordVideo(String dir, String name, int width, int height) {
        mRecordFile = new File(dir, name + ".mp4");
        try {
            mRecordStream = new FileOutputStream(mRecordFile);
            mOnRecordVideoListener.onRecordVideo(this, 0, mRecordFile.getPath());
        } catch (IOException e) {
            mOnRecordVideoListener.onRecordVideo(this, -1, mRecordFile.getPath());
        }
    }

    /** Closes the recording and reports 1 with its path. */
    public void stopRecordVideo() {
        try {
            mRecordStream.close();
            mOnRecordVideoListener.onRecordVideo(this, 1, mRecordFile.getPath());
        } catch (IOException e) {
            mOnRecordVideoListener.onRecordVideo(this, -1, mRecordFile.getPath());
        }
    }

    /** Reports a player error, as the player does when the stream fails. */
    public void reportError(int frameworkErr, int implErr) {
        mOnErrorListener.onError(this, frameworkErr, implErr);
    }

    /** Delivers data carried in the stream, as the player does when it receives some. */
    public void receiveData(byte[] data) {
        mOnReceivedDataListener.onReceivedData(this, data);
    }
}
