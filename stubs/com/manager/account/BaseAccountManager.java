package com.manager.account;

import android.os.Message;

import com.lib.MsgContent;
import com.manager.base.BaseManager;

/**
 * Stand-in for the device SDK's account manager base: the listeners of account requests.
 */
public abstract class BaseAccountManager extends BaseManager {

    public interface OnAccountManagerListener {
        void onSuccess(int msgId);

        void onFailed(int msgId, int errorId);

        void onFunSDKResult(Message msg, MsgContent ex);
    }

    public interface OnDevStateListener {
        void onUpdateDevState(String devId);

        void onUpdateCompleted();
    }
}
