/*
 * Hosts the device list screen. On view creation it inflates its layout into rootLayout, attaches
 * the adapter with the presenter's ids, shows a loading dialog and starts the state refresh. The
 * presenter's completion callback hides the dialog and rebinds all rows, which then read fresh
 * states from DevDataCenter. A row click stores the chosen id on the presenter and then opens
 * XMDevAbilityActivity.
 */
package com.xm.kotlin.main.devlist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xm.kotlin.base.XMBaseFragment
import com.xm.kotlin.device.devset.ability.view.XMDevAbilityActivity
import com.xm.kotlin.main.devlist.adapter.XMDeviceListAdapter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract
import com.xm.kotlin.main.devlist.presenter.XMDeviceListPresenter

import demo.xm.com.libxmfunsdk.R

/**
 * 展示设备列表的Fragment，依赖于XMDeviceListPresenter，功能如下：
 * <ol>
 * <li>设备列表展示 \n 界面展示设备id</li>
 * <li>跳转至设备能力列表\n跳转至设备能力列表，请查看XMDevAbilityActivity
</li> * </ol>
 */
class XMDeviceListFragment : XMBaseFragment<XMDeviceListPresenter>(), XMDeviceListContract.IXMDeviceListView {
    private var recyclerView: RecyclerView? = null
    private var adapter: XMDeviceListAdapter? = null
    /**
     * Data is set before the refresh starts, so rows show the states already known at once, while
     * the loading dialog covers the server round trip.
     */
    private fun initRecyclerView() {
        adapter = XMDeviceListAdapter(this)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = adapter
        adapter!!.setData(presenter!!.devList)
        showLoadingDlg()
        presenter!!.updateDevState()
    }

    private fun findRecyclerView() {
        recyclerView = rootLayout!!.findViewById(R.id.rv_dev_list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootLayout must be assigned before findRecyclerView runs, since that searches inside it;
        // this method returns whatever super.onCreateView returns after that.
        rootLayout = inflater.inflate(R.layout.funsdk_xm_fragment_dev_list, null)
        findRecyclerView()
        initRecyclerView()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDevItemClick(view: View, devId: String, position: Int) {
        // The id is stored on the presenter before the activity starts; the row position is not
        // used.
        presenter!!.devId = devId
        turnToActivity(XMDevAbilityActivity::class.java)
    }

    override fun onUpdateDevStateResult() {
        hideLoadingDlg()
        // Rebinds every row, since the completed batch may have changed the state of any device.
        adapter!!.notifyDataSetChanged()
    }

    override fun createPresenter(): XMDeviceListPresenter? {
        return XMDeviceListPresenter(this)
    }
}
