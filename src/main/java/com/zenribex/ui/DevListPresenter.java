/*
 * Gives the device list view the account's device ids and asks the account manager to refresh the
 * state of all of them from the server. The view is told once, when the whole refresh completes.
 * Both calls cast the base presenter's manager to XMAccountManager, which getManager supplies as
 * the singleton.
 */
package com.zenribex.ui;

import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.base.BaseManager;
import com.xm.activity.base.XMBasePresenter;
import com.xm.kotlin.main.devlist.contract.XMDeviceListContract;

import java.util.List;

public class DevListPresenter extends XMBasePresenter implements XMDeviceListContract.IXMDeviceListPresenter{

    private XMDeviceListContract.IXMDeviceListView view;

    public DevListPresenter(XMDeviceListContract.IXMDeviceListView view) {
        this.view = view;
    }

    @Override
    public List<String> getDevList() {
        return ((XMAccountManager) manager).getDevList();
    }

    @Override
    public void updateDevState() {
        ((XMAccountManager) manager).updateAllDevStateFromServer(((XMAccountManager) manager).getDevList(),
                new BaseAccountManager.OnDevStateListener() {
            @Override
            public void onUpdateCompleted() {
                view.onUpdateDevStateResult();
            }

            // Per-device updates are ignored, so the view redraws once on completion rather than
            // once per device.
            @Override
            public void onUpdateDevState(String s) {

            }
        });
    }

    @Override
    protected BaseManager getManager() {
        return getAccountManager();
    }

    protected XMAccountManager getAccountManager(){
        return XMAccountManager.getInstance();
    }
}
