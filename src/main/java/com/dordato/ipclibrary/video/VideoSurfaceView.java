package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoSdkJni;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Shows a camera's live video: openVideo opens the camera's current stream and draws each decoded
 * frame, scaled to the view; the listener hears the opening, the first frame, the data rate each
 * second and the closing, on the main thread.
 */
public class VideoSurfaceView extends SurfaceView {
    private static final int TIMEOUT = 10000;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Rect dst = new Rect();
    private IvyCamera camera;
    private IVideoListener listener;
    private Thread videoThread;
    private volatile boolean running;
    private Bitmap frame;

    public VideoSurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void openVideo(IvyCamera camera) {
        openVideo(camera, null);
    }

    /** Does nothing while a video is open. */
    public void openVideo(final IvyCamera camera, final IVideoListener listener) {
        if (videoThread != null) {
            return;
        }
        if (camera == null) {
            report(() -> listener.openVideoFail(-1), listener);
            return;
        }
        this.camera = camera;
        this.listener = listener;
        running = true;
        videoThread = new Thread(() -> {
            final int re = IvyIoSdkJni.openVideo(camera.getHandle(), camera.getStreamType(), TIMEOUT);
            Logs.d("openVideo stream=" + camera.getStreamType() + " result=" + re);
            if (re != 0) {
                running = false;
                report(() -> listener.openVideoFail(re), listener);
                return;
            }
            report(listener::openVideoSucc, listener);
            FrameData data = new FrameData();
            boolean first = true;
            long bytes = 0, second = SystemClock.elapsedRealtime();
            while (running) {
                if (IvyIoSdkJni.getVideoData(camera.getHandle(), data) != 0) {
                    SystemClock.sleep(10);
                    continue;
                }
                int[] pixels = new int[data.width * data.height];
                ByteBuffer.wrap(data.data, 0, data.dataLen).asIntBuffer().get(pixels);
                final Bitmap bitmap = Bitmap.createBitmap(pixels, data.width, data.height, Bitmap.Config.ARGB_8888);
                final boolean isFirst = first;
                first = false;
                mainThread.post(() -> {
                    frame = bitmap;
                    invalidate();
                    if (isFirst && this.listener != null) {
                        this.listener.firstFrameDone(bitmap);
                    }
                });
                bytes += data.dataLen;
                long now = SystemClock.elapsedRealtime();
                if (now - second >= 1000) {
                    final String speed = String.format(Locale.US, "%dKB/s", bytes * 1000 / 1024 / (now - second));
                    report(() -> listener.netFlowSpeedRefresh(speed), listener);
                    bytes = 0;
                    second = now;
                }
            }
        });
        videoThread.start();
    }

    public void closeVideo() {
        if (videoThread == null) {
            return;
        }
        running = false;
        try {
            videoThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        videoThread = null;
        final IVideoListener l = listener;
        final int re = IvyIoSdkJni.closeVideo(camera.getHandle());
        report(() -> {
            if (re == 0) {
                l.closeVideoSucc();
            } else {
                l.closeVideoFail(re);
            }
        }, l);
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, dst, null);
        }
    }

    private void report(Runnable call, IVideoListener listener) {
        if (listener != null) {
            mainThread.post(call);
        }
    }
}
