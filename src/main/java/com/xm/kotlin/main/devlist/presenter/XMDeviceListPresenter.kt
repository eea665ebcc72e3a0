/*
 * Supplies the device list screen with the account manager's device ids and asks the server to
 * refresh their online states. The view is told only once, when the whole batch finishes. The id
 * list is read once, when the presenter is built.
 */
package com.xm.kotlin.main.devlist.presenter

import com.manager.account.BaseAccountManager
import com.manager.account.XMAccountManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract

class XMDeviceListPresenter(ixmDeviceListView: XMDeviceListContract.IXMDeviceListView)
    : XMBasePresenter<XMAccountManager>(), XMDeviceListContract.IXMDeviceListPresenter {

    override val devList: List<String>
    val ixmDeviceListView: XMDeviceListContract.IXMDeviceListView

    init {
        devList = manager.getDevList()
        this.ixmDeviceListView = ixmDeviceListView
    }

    override fun createManager(): XMAccountManager {
        return XMAccountManager.getInstance()
    }

    override fun updateDevState() {
        manager.updateAllDevStateFromServer(devList, object : BaseAccountManager.OnDevStateListener {
            // Per-device updates are ignored; the view redraws every row once on completion
            // instead.
            override fun onUpdateDevState(devId: String) {}

            override fun onUpdateCompleted() {
                ixmDeviceListView.onUpdateDevStateResult()
            }
        })
    }
}
