/*
 * Supplies the shared DeviceManager instance as the manager of the main screen's base presenter.
 */
package com.xm.kotlin.main

import com.manager.device.DeviceManager
import com.xm.kotlin.base.XMBasePresenter

class XMMainPresenter: XMBasePresenter<DeviceManager>() {

    override fun createManager(): DeviceManager {
        return DeviceManager.getInstance()
    }
}
