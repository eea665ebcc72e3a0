/*
 * Shows device ids in a RecyclerView, one row per id, and looks up each row's texts in the shared
 * device data store each time the row is bound. setDevIds replaces the whole list and redraws
 * every row. A row click passes the row's device id and its current position to the list view
 * listener.
 */
package com.zenribex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract;
import com.xm.ui.widget.ListSelectItem;

import demo.xm.com.libxmfunsdk.R;

import java.util.List;

public class DevListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference from setDevIds; later edits to the caller's list show only after another
     * notify.
     */
    private List<String> devIds;
    private XMDeviceListContract.IXMDeviceListView listener;

    class DevItemViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem item;

        public DevItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lsi_dev_info);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a recycled holder reports the id it
                    // shows now rather than the one it was created for.
                    String devId = devIds.get(getAdapterPosition());
                    listener.onDevItemClick(view, devId, getAdapterPosition());
                }
            });
        }
    }

    public DevListAdapter(XMDeviceListContract.IXMDeviceListView listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Null until the first setDevIds, which shows an empty list.
        if (devIds == null) {
            return 0;
        } else {
            return devIds.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // No other view type is created, so the cast holds for every row.
        DevItemViewHolder devItemViewHolder = (DevItemViewHolder) viewHolder;
        bindItemViewHolder(devItemViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public DevItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.funsdk_xm_adapter_dev_list, viewGroup, false);
        return new DevItemViewHolder(itemView);
    }

    public void bindItemViewHolder(DevItemViewHolder viewHolder, int i) {
        String devId = devIds.get(i);

        XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(devId);
        // An id with no stored info shows only its id, not a recycled row's texts.
        if (devInfo != null) {
            viewHolder.item.setTitle(devInfo.getDevName());
            viewHolder.item.setTip(devInfo.getDevId());
            // The right text is a fixed label followed by the raw value of the device state.
            viewHolder.item.setRightText("在线状态:" + devInfo.getDevState());
        } else {
            viewHolder.item.setTitle("");
            viewHolder.item.setTip(devId);
            viewHolder.item.setRightText("");
        }
    }

    public void setDevIds(List<String> devIds) {
        this.devIds = devIds;
        notifyDataSetChanged();
    }
}
