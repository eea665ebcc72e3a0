/*
 * The monitor presenter takes a container for the player and is started, paused, stopped and
 * destroyed on request; the view receives play states as ints.
 */
package com.xm.kotlin.device.monitor.contract

import android.app.Activity
import android.view.ViewGroup

interface XMMonitorContract {

    interface IXMMonitorView {
        fun getActivity(): Activity
        fun onPlayState(playState: Int)
    }

    interface IXMMonitorPresenter {
        fun initMonitorPlayer(surfaceView: ViewGroup)
        fun startMonitor()
        fun pauseMonitor()
        fun stopMonitor()
        fun destroyMonitor()
    }
}
