package com.xm.kotlin.main.devlist.contract

import android.view.View

interface XMDeviceListContract {

    interface IXMDeviceListView {
        fun onDevItemClick(view: View, devId: String, position: Int)
        /**
         * Called once, after the states of all the account's devices have been refreshed.
         */
        fun onUpdateDevStateResult()
    }

    interface IXMDeviceListPresenter {
        val devList: List<String>
        fun updateDevState()
    }
}
