/*
 * The presenter logs in by account and password; the view gets success and an error id.
 */
package com.xm.kotlin.account.login.contract

interface XMLoginContract {

    interface IXMLoginView {
        fun onLoginResult(isSuccess: Boolean, errorId: Int)
    }

    interface IXMLoginPresenter {
        fun loginByAccount(username: String, password: String)
    }
}
