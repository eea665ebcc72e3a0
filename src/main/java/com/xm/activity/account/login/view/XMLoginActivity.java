/*
 * Login screen that reads the account and password from two input widgets and passes them to a
 * LoginPresenter when the login button is clicked. The presenter reports back through
 * onLoginResult, which either shows the error code in a toast or moves on to the main screen.
 */
package com.xm.activity.account.login.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenribex.ui.LoginPresenter;
import com.xm.kotlin.account.login.contract.XMLoginContract;
import com.xm.activity.base.XMBaseActivity;
import com.xm.activity.base.XMBasePresenter;
import com.xm.kotlin.main.XMMainActivity;
import com.xm.ui.widget.BtnColorBK;
import com.xm.ui.widget.XMEditText;
import com.xm.ui.widget.XMPwdEditText;

import demo.xm.com.libxmfunsdk.R;

public class XMLoginActivity extends XMBaseActivity implements XMLoginContract.IXMLoginView {

    private XMEditText accountInput ;
    private XMPwdEditText passwordInput ;
    private BtnColorBK loginButton;

    private void initViews(){
        accountInput =  findViewById(R.id.et_account_username);
        passwordInput = findViewById(R.id.et_account_pwd);
        loginButton = findViewById(R.id.login_page_btn_login);
        // The click casts the inherited presenter to LoginPresenter, so getPresenter must keep
        // returning that type.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起登录请求
                ((LoginPresenter)presenter).loginByAccount(accountInput.getEditText(),passwordInput.getEditText());
            }
        });
    }

    @Override
    public XMBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funsdk_xm_activity_login);

        initViews();


    }

    @Override
    public void onLoginResult(boolean result , int errId) {
        if(result == false){
            showToast(getString(R.string.libfunsdk_login_failed) + ":" + errId,Toast.LENGTH_LONG);
        }else{
            turnToActivity(XMMainActivity.class);
        }
    }

    @NonNull
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }
}
