/*
 * Forwards a username and password to the shared account manager instance returned by
 * createManager. It turns the manager's callback into a single view call: success reports true
 * with error id 0, and failure reports false with the manager's error id.
 */
package com.xm.kotlin.account.login.presenter

import android.os.Message
import com.lib.MsgContent
import com.manager.account.BaseAccountManager
import com.manager.account.XMAccountManager
import com.xm.kotlin.account.login.contract.XMLoginContract
import com.xm.kotlin.base.XMBasePresenter

class XMLoginPresenter(iLoginView: XMLoginContract.IXMLoginView)  : XMBasePresenter<XMAccountManager>(),
    XMLoginContract.IXMLoginPresenter {
    var iLoginView: XMLoginContract.IXMLoginView? = iLoginView

    override fun createManager(): XMAccountManager {
        return XMAccountManager.getInstance()
    }

    override fun loginByAccount(username: String, password: String) {
        // Login type 6 is passed through to the account manager unchanged
        manager.login(username, password, 6, object : BaseAccountManager.OnAccountManagerListener{
            override fun onSuccess(msgId: Int) {
                iLoginView!!.onLoginResult(true, 0)
            }

            override fun onFailed(msgId: Int, errorId: Int) {
                iLoginView!!.onLoginResult(false, errorId)
            }

            // Raw SDK results are ignored here, so only onSuccess and onFailed reach the view.
            override fun onFunSDKResult(msg: Message, ex: MsgContent) {

            }

        })
    }
}
