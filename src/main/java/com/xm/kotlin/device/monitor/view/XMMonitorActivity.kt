/*
 * Shows the live view of one device. onCreate binds the title bar and surface container, sizes the
 * container and hands it to the presenter, which builds the player. Each resume shows a wait
 * dialog and starts monitoring, and the first play state reported back hides the dialog. Each
 * pause stops playback, and destroy releases the player.
 */
package com.xm.kotlin.device.monitor.view

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.device.monitor.contract.XMMonitorContract
import com.xm.kotlin.device.monitor.presenter.XMMonitorPresenter
import com.xm.ui.widget.XTitleBar
import demo.xm.com.libxmfunsdk.R

/**
 * 描述：监控界面
 */
class XMMonitorActivity : XMBaseActivity<XMMonitorPresenter>(), XMMonitorContract.IXMMonitorView{
    private var titleBar : XTitleBar<*>? = null
    private var surfaceContainer : ViewGroup? = null

    private fun setupPlayer(){
        // Gives the container a 16:9 height from the screen width using integer division, so a
        // width of 1080 gives 607; nothing is set if the container has no layout params.
        surfaceContainer!!.layoutParams?.height = screenWidth * 9 / 16
        presenter!!.initMonitorPlayer(surfaceContainer!!)
        titleBar!!.setTitleText(presenter!!.devId)
    }

    private fun initViews(){
        titleBar = findViewById(R.id.xb_monitor_title)
        surfaceContainer = findViewById(R.id.fl_monitor_surface)
        titleBar!!.setLeftClick(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.funsdk_xm_activity_monitor)
        // Must come before setupPlayer, which dereferences both views.
        initViews()
        setupPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.destroyMonitor()
    }

    override fun onPause() {
        super.onPause()
        presenter!!.stopMonitor()
    }

    override fun onPlayState(playState: Int) {
        hideWaitDialog()
    }

    override fun onResume() {
        super.onResume()
        showWaitDialog()
        presenter!!.startMonitor()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun createPresenter(): XMMonitorPresenter {
        return XMMonitorPresenter(this)
    }

    override fun getActivity(): Activity {
        return this
    }


}
