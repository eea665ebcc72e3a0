/*
 * Logs in through the account manager with an account name and password. The login view gets
 * either success with error 0 or failure with the manager's error id.
 */
package com.zenribex.ui;

import android.os.Message;

import com.lib.MsgContent;
import com.manager.account.BaseAccountManager;
import com.manager.account.XMAccountManager;
import com.manager.base.BaseManager;
import com.xm.kotlin.account.login.contract.XMLoginContract;
import com.xm.activity.base.XMBasePresenter;

public class LoginPresenter extends XMBasePresenter implements XMLoginContract.IXMLoginPresenter{
    private XMLoginContract.IXMLoginView view;

    public LoginPresenter(XMLoginContract.IXMLoginView view) {
        this.view = view;
    }

    @Override
    protected BaseManager getManager() {
        return getAccountManager();
    }

    @Override
    public void loginByAccount(String account, String pwd) {
        ((XMAccountManager) manager).login(account, pwd, 6, new BaseAccountManager.OnAccountManagerListener() {
            @Override
            public void onSuccess(int msgId) {
                view.onLoginResult(true, 0);
            }

            @Override
            public void onFailed(int msgId, int errorId) {
                view.onLoginResult(false, errorId);
            }

            // Raw SDK messages are dropped; only the success and failure callbacks reach the view.
            @Override
            public void onFunSDKResult(Message msg, MsgContent msgContent) {

            }
        });
    }

    /**
     * Returned through getManager; loginByAccount casts the base manager back to this type.
     */
    protected XMAccountManager getAccountManager(){
        return XMAccountManager.getInstance();
    }
}
