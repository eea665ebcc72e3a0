/*
 * Drives live video for one device with two monitor players and a sensor manager that picks sensor
 * 0 or 1 as the zoom crosses a threshold. The calls must come in this order: setDevId, which
 * creates the sensor manager, then initMonitorPlayer with both layouts, then start, pause, stop or
 * destroy. Frame callbacks on the current stream report the active sensor. The first such frame
 * fixes the chosen sensor and an initial zoom for the view, and later frames and setScale pass a
 * reduced zoom to the main player while the active sensor matches the chosen one. Every play state
 * goes to the view, with extra handling for a capture result and a sensor query.
 */
package com.zenribex.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lib.MsgContent;
import com.lib.sdk.bean.SensorInfoBean;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.manager.base.BaseManager;
import com.manager.db.DevDataCenter;
import com.manager.device.DeviceManager;
import com.manager.device.config.PwdErrorManager;
import com.manager.device.config.SensorManager;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.monitor.MonitorManager;
import com.utils.PathUtils;
import com.video.opengl.OnPlayViewTouchListener;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.device.monitor.contract.XMMonitorContract;
import com.xm.ui.dialog.XMPromptDlg;

import java.io.File;
import java.util.ArrayList;

public class MonitorPresenter extends XMBasePresenter implements SensorManager.OnSensorChangeListener, MediaManager.OnFrameInfoListener, MediaManager.OnMediaManagerListener, XMMonitorContract.IXMMonitorPresenter {

    private XMMonitorContract.IXMMonitorView view;

    /**
     * Created in initMonitorPlayer; every player call here needs it, and only isFishCtrlShow and
     * hideFishCtrlShow guard against null.
     */
    private MonitorManager mainPlayer;
    private MonitorManager subPlayer;
    private SensorManager sensorManager;
    /**
     * Sensor chosen by zoom: -1 until the first multi-lens frame, then 0 or 1.
     */
    private int lastSensor = -1;

    private boolean needsRefresh = false;

    /**
     * Used for both players at start, and for frame filtering and sensor calls; changeStream
     * toggles it along with the main player's stream.
     */
    private int streamType = 1;
    /**
     * Last zoom passed to setScale; it starts at 0, so the first positive value counts as zooming
     * in.
     */
    private float scale;
    /**
     * Zoom at or above which sensor 1 is chosen; also the factor for the initial zoom and the
     * modulus for the player scale.
     */
    private float scaleThreshold = 1.6f;

    /**
     * Main sensor of the latest multi-lens frame on the current stream; it stays 0 until such a
     * frame arrives.
     */
    private int currentSensor;

    public MonitorPresenter(XMMonitorContract.IXMMonitorView view) {
        this.view = view;
    }

    @Override
    protected BaseManager getManager() {
        return getDeviceManager();
    }

    protected DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }


    @Override
    public void initMonitorPlayer(ViewGroup mainLayout, ViewGroup subLayout) {
        // Both players start with the same device and stream type; only the main one receives
        // frame info and touch events, and its touch handlers do nothing.
        mainPlayer = ((DeviceManager) manager).createMonitorPlayer(mainLayout, getDevId());
        mainPlayer.setPlayStateTipsEnable(true);
        mainPlayer.setStreamType(streamType);
        mainPlayer.setOnMediaManagerListener(this);
        mainPlayer.setOnFrameInfoListener(this);
        mainPlayer.setOnPlayViewTouchListener(new OnPlayViewTouchListener() {
            @Override
            public void onScale(float fScaleCentreX, float fScaleCentreY, View view, MotionEvent event) {

            }

            @Override
            public void onTrans(float fScrollX, float fScrollY) {

            }

            @Override
            public void onBoundary(boolean bLeftRight, boolean bTopBottom) {

            }
        });

        subPlayer = ((DeviceManager) manager).createMonitorPlayer(subLayout, getDevId());
        subPlayer.setStreamType(streamType);
        subPlayer.setOnMediaManagerListener(this);
    }

    @Override
    public void startMonitor() {
        mainPlayer.startMonitor();
    }

    @Override
    public void stopMonitor() {
        mainPlayer.stopPlay();
        subPlayer.stopPlay();
    }

    @Override
    public void pauseMonitor() {
        mainPlayer.pausePlay();
        subPlayer.pausePlay();
    }

    @Override
    public void destroyMonitor() {
        mainPlayer.destroyPlay();
        subPlayer.destroyPlay();
    }

    @Override
    public void changeStream() {
        mainPlayer.stopPlay();
        // Toggles using the player's current type: 0 becomes 1 and any other value becomes 0. The
        // field follows, so frame filtering and sensor calls use the new stream, while the sub
        // player keeps its old type.
        streamType = mainPlayer.getStreamType() == 0 ? 1 : 0;
        mainPlayer.setStreamType(streamType);
        mainPlayer.startMonitor();
    }

    @Override
    public boolean isFishCtrlShow() {
        return mainPlayer != null && mainPlayer.isFishCtrlLayoutShow();
    }

    @Override
    public void hideFishCtrlShow() {
        if (mainPlayer != null) {
            mainPlayer.closeFishCtrl();
        }
    }

    @Override
    public void capture() {
        // The image goes under the app's path with a trailing separator; its path reaches the view
        // later, when play state 19 arrives.
        mainPlayer.capture(PathUtils.getAndroidPath(view.getActivity()) + File.separator);
    }

    @Override
    public void setScale(float scale) {

        /*放大*/
        if (scale > this.scale) {
            // Zooming in with threshold 1.6: going from 1.2 to 1.8 switches to sensor 1 once, and
            // later zoom-ins stay on sensor 1 without another switch.
            this.scale = scale;

            /*达到阈值就切换到sensor 1*/
            if (scale >= scaleThreshold) {
                if (lastSensor != 1) {
                    lastSensor = 1;
                    sensorManager.switchSensor(getDevId(), lastSensor, streamType, -1);
                    needsRefresh = false;
                }
            } else {
                needsRefresh = true;
            }

            /*缩小*/
        } else if (scale < this.scale) {
            // Zooming out, e.g. from 1.8 to 1.4, switches back to sensor 0; a repeated equal scale
            // skips both branches but still reaches the check below.
            this.scale = scale;

            /*低于阈值就切换到sensor 0*/
            if (scale < scaleThreshold) {
                if (lastSensor != 0) {
                    lastSensor = 0;
                    sensorManager.switchSensor(getDevId(), lastSensor, streamType, -1);
                    needsRefresh = false;
                }
            } else {
                needsRefresh = true;
            }
        }

        // Needs sensorManager from setDevId. When the frame's sensor matches the chosen one, the
        // player gets scale mod 1.6 plus 1, e.g. 1.8 gives about 1.2 and 1.4 gives 2.4, and the
        // switch call is repeated.
        if (currentSensor == lastSensor) {
            mainPlayer.setScale((this.scale % scaleThreshold) + 1);
            sensorManager.switchSensor(getDevId(), lastSensor, streamType, -1);
        }
    }

    @Override
    public void setDevId(String devId) {
        super.setDevId(devId);
        // This presenter is passed as the sensor change listener; setScale and onMediaPlayState
        // use the manager it returns.
        sensorManager = SensorManager.getInstance(this);
    }

    @Override
    public void onInitSensor(String devId, ArrayList<Float> arrayList) {

    }

    @Override
    public void onGetSensorResult(String devId, int errorId, SensorInfoBean sensorInfoBean) {

    }

    @Override
    public void onSetSensorResult(String devId, boolean success) {

    }

    @Override
    public void onSetScaleResult(String devId, float scale, boolean success) {

    }

    @Override
    public void onPlayStateClick(View v) {

    }

    @Override
    public void onFrameInfo(PlayerAttribute playerAttribute, SDK_FishEyeFrame sdk_fishEyeFrame) {
        // Frames of any other stream type are dropped, so after changeStream only the new type
        // updates the sensor.
        if (playerAttribute.getStreamType() == streamType) {
            if (sdk_fishEyeFrame instanceof MultiLensParam) {
                MultiLensParam multiFrame = (MultiLensParam) sdk_fishEyeFrame;
                currentSensor = multiFrame.st_1_sensorMain;
                // The first frame decides the initial sensor and thus the initial scale
                if (lastSensor == -1) {
                    lastSensor = currentSensor;
                    // Initial zoom is threshold times sensor, e.g. 0 for sensor 0 and 1.6 for
                    // sensor 1; it is reported to the view, but this.scale is not changed here.
                    float tempScale = scaleThreshold * currentSensor;
                    if (view != null) {
                        view.onVideoScaleResult(tempScale);
                    }
                } else if (currentSensor == lastSensor) {
                    // Same reduced scale as in setScale, applied on every frame while the chosen
                    // sensor stays active.
                    mainPlayer.setScale((scale % scaleThreshold) + 1);
                }
            }
        }
    }

    @Override
    public void onMediaPlayState(PlayerAttribute playerAttribute, int state) {
        view.onPlayState(state);

        // State 19 passes the player's temporary image path on as a capture result, and state 0
        // queries the sensor for the current stream.
        if (state == 19) {
            if (view != null) {
                view.onCaptureResult(playerAttribute.getTempSaveImagePath());
            }
        } else if (state == 0) {
            sensorManager.getSensor(playerAttribute.getDevId(), streamType, -1);
        }
    }

    @Override
    public void onShowRateAndTime(PlayerAttribute playerAttribute, boolean b, String s, long l) {

    }

    @Override
    public void onFailed(PlayerAttribute playerAttribute, int id, int errorId) {
        // Only -11301 is handled, with a password dialog whose resend restarts the main player;
        // other errors are ignored here.
        if (errorId == -11301) {
            SDBDeviceInfo sdbDeviceInfo = DevDataCenter.getInstance().getDevInfo(getDevId()).getSdbDevInfo();
            XMPromptDlg.onShowPasswordErrorDialog(view.getActivity(), sdbDeviceInfo, id, new PwdErrorManager.OnRepeatSendMsgListener() {
                @Override
                public void onSendMsg(int repeatCount) {
                    startMonitor();
                }
            });
        }
    }

    @Override
    public void onVideoBufferEnd(PlayerAttribute playerAttribute, MsgContent msgContent) {

    }
}
