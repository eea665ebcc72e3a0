/*
 * Drives live video for one device: initMonitorPlayer creates a MonitorManager for the given
 * container and registers this presenter as its listener, and start, pause, stop and destroy are
 * then forwarded to it. Play state changes go back to the view. A failure with the password error
 * code opens a prompt whose resend callback starts the monitor again. Every other call
 * dereferences the player field with !!, so initMonitorPlayer has to run first or those calls
 * throw.
 */
package com.xm.kotlin.device.monitor.presenter

import android.view.View
import android.view.ViewGroup
import com.lib.MsgContent
import com.manager.db.DevDataCenter
import com.manager.device.DeviceManager
import com.manager.device.config.PwdErrorManager
import com.manager.device.media.MediaManager
import com.manager.device.media.attribute.PlayerAttribute
import com.manager.device.media.monitor.MonitorManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.device.monitor.contract.XMMonitorContract
import com.xm.ui.dialog.XMPromptDlg

class XMMonitorPresenter constructor(private val view: XMMonitorContract.IXMMonitorView) : XMBasePresenter<DeviceManager>()
        , MediaManager.OnMediaManagerListener, XMMonitorContract.IXMMonitorPresenter{
    /**
     * Null until initMonitorPlayer runs; every control method reads it.
     */
    private var monitorManager : MonitorManager? = null

    override fun createManager(): DeviceManager {
        return DeviceManager.getInstance()
    }

    override fun destroyMonitor() {
        monitorManager!!.destroyPlay()
    }

    override fun initMonitorPlayer(surfaceView: ViewGroup) {
        monitorManager = manager.createMonitorPlayer(surfaceView, devId)
        monitorManager!!.setOnMediaManagerListener(this)
    }

    override fun onFailed(attribute: PlayerAttribute<out Any?>?, msgId: Int, errorId: Int) {
        // Only the password error code is handled; every other errorId is ignored here.
        when(errorId){
            // password error
            -11301 -> {
                val info = DevDataCenter.getInstance().getDevInfo(devId)!!.sdbDevInfo
                XMPromptDlg.onShowPasswordErrorDialog(view.getActivity(), info, msgId, object : PwdErrorManager.OnRepeatSendMsgListener{
                    override fun onSendMsg(msgId: Int) {
                        // Retries with the same player; the msgId passed back is not used.
                        startMonitor()
                    }
                })
            }
        }
    }

    override fun onMediaPlayState(attribute: PlayerAttribute<out Any?>?, state: Int) {
        // Every state value is passed on unchanged.
        view.onPlayState(state)
    }

    override fun onPlayStateClick(view: View?) {
    }

    override fun onShowRateAndTime(attribute: PlayerAttribute<out Any?>?, isShowTime: Boolean, time: String?, rate: Long) {
    }

    override fun onVideoBufferEnd(attribute: PlayerAttribute<out Any?>?, ex: MsgContent?) {
    }

    override fun pauseMonitor() {
        monitorManager!!.pausePlay()
    }

    override fun startMonitor() {
        monitorManager!!.startMonitor()
    }

    override fun stopMonitor() {
        monitorManager!!.stopPlay()
    }


}
