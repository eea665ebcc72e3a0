package com.xm.ui.dialog;

import android.content.Context;
import android.view.View.OnClickListener;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.device.config.PwdErrorManager;
import com.xm.ui.widget.dialog.PromptDlg;

import demo.xm.com.libxmfunsdk.R;

/**
 * The app's prompts: the library's PromptDlg, and the device password prompt.
 */
public class XMPromptDlg {
    public static void onShow(Context context, String msg, OnClickListener ls) {
        PromptDlg.onShow(context, msg, ls);
    }

    /**
     * Asks for the device's password after a password error; the password entered is stored for
     * the device and the listener sends the failed request (msgId) again.
     */
    public static void onShowPasswordErrorDialog(Context context, SDBDeviceInfo devInfo, int msgId,
            PwdErrorManager.OnRepeatSendMsgListener listener) {
        String devId = devInfo.getSN();
        PromptDlg.onShowEditDialog(context, context.getString(R.string.device_pwd_error, devId), "", content -> {
            devInfo.setLoginPsw(content);
            if (listener != null) {
                listener.onSendMsg(msgId);
            }
        });
    }
}
