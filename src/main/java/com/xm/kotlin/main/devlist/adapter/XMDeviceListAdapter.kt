/*
 * Shows device ids in a RecyclerView and reports row clicks back to the list view contract. Each
 * row looks up its device in DevDataCenter only when it is bound, then shows the device's name, id
 * and state. Because of this, calling notifyDataSetChanged after states change shows the fresh
 * values without new data. setData must run before the RecyclerView asks for the item count, since
 * devList starts null and is read with !!.
 */
package com.xm.kotlin.main.devlist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.manager.db.DevDataCenter
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract
import com.xm.ui.widget.ListSelectItem

import demo.xm.com.libxmfunsdk.R

/**
 * 设备列表Adapter
 */
class XMDeviceListAdapter(private val listView: XMDeviceListContract.IXMDeviceListView)
    : RecyclerView.Adapter<XMDeviceListAdapter.ViewHolder>() {
    /**
     * Null until setData is called; the adapter keeps the caller's list reference as given.
     */
    private var devList: List<String>? = null

    override fun getItemCount(): Int {
        return devList!!.size
    }

    /**
     * 设置数据
     */
    fun setData(devList: List<String>) {
        this.devList = devList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val id = devList!![position]
        // Device details are fetched here rather than stored in the list, so each rebind reflects
        // the current contents of DevDataCenter.
        val devInfo = DevDataCenter.getInstance().getDevInfo(id)
        if (devInfo != null) {
            holder.lsiDevInfo.setTitle(devInfo.devName)
            holder.lsiDevInfo.setTip(devInfo.devId)
            holder.lsiDevInfo.setRightText("在线状态:" + devInfo.devState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false applies the XML layout params, and leaves adding
        // the view to the RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.funsdk_xm_adapter_dev_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lsiDevInfo: ListSelectItem<*, *>

        init {
            // The click listener is attached once per holder here, not on each bind, so recycled
            // rows reuse it.
            lsiDevInfo = itemView.findViewById<View>(R.id.lsi_dev_info) as ListSelectItem<*, *>
            lsiDevInfo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read at click time, not bind time, so it follows later
                    // changes to the list; a row not yet rebound after a change has none.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val id = devList!![adapterPosition]
                    listView.onDevItemClick(v, id, adapterPosition)
                }
            })
        }
    }
}
