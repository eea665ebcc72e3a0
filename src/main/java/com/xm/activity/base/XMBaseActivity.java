/*
 * Generic base for the screens: each subclass supplies its presenter through getPresenter. The
 * activity lifecycle is mapped onto the presenter's states: CREATE, START on resume, STOP on pause
 * and on stop, and DESTROY. turnToActivity passes the presenter's devId on, so every screen opened
 * that way works on the same device. A new wait dialog animation is built on each showWaitDialog.
 */
package com.xm.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.XUtils;
import com.xm.ui.widget.dialog.LoadingDialog;
import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController;

import demo.xm.com.libxmfunsdk.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Base activity that passes its lifecycle and the "devId" extra to its presenter, shows the wait
 * dialog and toasts, and opens other screens with the devId.
 */
@SuppressWarnings("unchecked")
public abstract class XMBaseActivity<T extends XMBasePresenter> extends AppCompatActivity {
    protected T presenter;
    /**
     * Pixel size of the screen, read once in onCreate.
     */
    protected int screenWidth;
    protected int screenHeight;
    private LoadingDialog loadingDialog;

    public abstract T getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        screenWidth = XUtils.getScreenWidth(this);
        screenHeight = XUtils.getScreenHeight(this);
        // getPresenter runs after super.onCreate and must not return null. The devId, null when
        // the extra is absent, is set before CREATE so the presenter already knows its device when
        // that state arrives.
        presenter = getPresenter();
        presenter.setDevId(getIntent().getStringExtra("devId"));
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both report STOP, so the presenter can see it twice in a row.
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.DESTROY);
    }

    public void showToast(String content, int duration) {
        Toast.makeText(this, content, duration).show();
    }

    public void showWaitDialog() {
        ICSeeLogoAnimController controller = new ICSeeLogoAnimController();
        controller.createAnim(new GifImageView(this));
        // A new animation controller and GIF view are made on every call, and the dialog is shown
        // with the waiting text.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.setPromptTextColor(getResources().getColor(R.color.default_normal_text_color));
        loadingDialog.embedAnimation(controller);
        loadingDialog.setCancelable(true);
        loadingDialog.show(getString(R.string.waiting));
    }

    public void hideWaitDialog() {
        // Skipped when no dialog was ever shown, or once the presenter has reached DESTROY.
        if (loadingDialog != null && presenter.getLifeCycle() != XMBasePresenter.LIFE_CYCLE.DESTROY) {
            loadingDialog.dismiss();
        }
    }

    public void turnToActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        // Without a presenter no devId is passed.
        if (presenter != null) {
            intent.putExtra("devId", presenter.getDevId());
        }
        startActivity(intent);
    }

    public void turnToActivity(Class clazz, String key, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // The bundle goes under the caller's key, and devId is added beside it, not inside it.
        intent.putExtra(key, bundle);
        if (presenter != null) {
            intent.putExtra("devId", presenter.getDevId());
        }
        startActivity(intent);
    }
}
