/*
 * A login screen. When the login button is pressed, it shows a wait dialog and passes the typed
 * username and password to its presenter. The presenter calls onLoginResult back, which hides the
 * dialog and then either toasts the failure with its error id or opens the main activity.
 */
package com.xm.kotlin.account.login.view

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.xm.kotlin.account.login.contract.XMLoginContract
import com.xm.kotlin.account.login.presenter.XMLoginPresenter
import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.main.XMMainActivity
import com.xm.ui.widget.BtnColorBK
import com.xm.ui.widget.XMEditText
import com.xm.ui.widget.XMPwdEditText
import demo.xm.com.libxmfunsdk.R

class XMLoginActivity : XMBaseActivity<XMLoginPresenter>(), XMLoginContract.IXMLoginView {
    private var usernameInput: XMEditText? = null
    private var passwordInput: XMPwdEditText? = null
    private var loginButton: BtnColorBK? = null

    private fun initViews() {
        usernameInput = findViewById<XMEditText>(R.id.et_account_username)
        passwordInput = findViewById<XMPwdEditText>(R.id.et_account_pwd)
        loginButton = findViewById<BtnColorBK>(R.id.login_page_btn_login)
        loginButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showWaitDialog()
                // The base onCreate sets presenter through createPresenter before initViews runs,
                // so presenter is non-null by the time a click arrives.
                presenter!!.loginByAccount(usernameInput!!.getEditText(), passwordInput!!.getEditText())

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.funsdk_xm_activity_login)
        initViews()
    }

    override fun createPresenter(): XMLoginPresenter {
        // Passes this activity as the view, so the presenter can report results to onLoginResult.
        return XMLoginPresenter(this)
    }

    override fun onLoginResult(isSuccess: Boolean, errorId: Int) {
        // The result has come: the wait dialog shown on the click goes.
        hideWaitDialog()
        if (!isSuccess) {
            // An errorId of 5 shows as "<failed text>:5".
            showToast("${getString(R.string.libfunsdk_login_failed)}:$errorId", Toast.LENGTH_LONG)
            return
        }
        turnToActivity(XMMainActivity::class.java)
    }
}
