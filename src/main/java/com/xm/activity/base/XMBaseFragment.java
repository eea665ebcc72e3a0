/*
 * Base fragment that keeps a presenter in step with the fragment lifecycle and offers shared
 * helpers for the status bar, a loading dialog and starting activities. A subclass supplies its
 * presenter through getPresenter. If it supplies none, a stub presenter with no manager is used,
 * so the lifecycle callbacks always have a target to write CREATE, START, STOP or DESTROY into.
 * The dialog helpers, and the key-and-bundle launch helper, hand the work to the host when it is
 * an XMBaseActivity.
 */
package com.xm.activity.base;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.manager.XMFunSDKManager;
import com.manager.base.BaseManager;
import com.utils.StatusBarUtils;
import com.utils.XUtils;
import com.xm.ui.widget.dialog.LoadingDialog;
import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController;

import demo.xm.com.libxmfunsdk.R;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("unchecked")
public abstract class XMBaseFragment<T extends XMBasePresenter> extends Fragment {

    protected T presenter;
    //rootView
    protected View rootLayout ;
    protected int screenWidth ;
    protected int screenHeight;

    /**
     * Set only in the fallback path of showLoadingDlg, used when the host is not an
     * XMBaseActivity.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Runs from the constructor and again in onAttach. Once a presenter or the stub is in place,
     * later calls keep it, so a null from the first getPresenter call is never retried.
     */
    private void initPresenter(){
        if(presenter == null) {
            presenter = (T) getPresenter();
            if(presenter == null) {
                presenter = (T) new XMBasePresenter() {
                    @Override
                    protected BaseManager getManager() {
                        return null;
                    }
                };
            }
        }
    }

    /**
     * Calls the subclass's getPresenter during construction, before the subclass's own field
     * initializers have run, so that method must not depend on them.
     */
    public XMBaseFragment() {
        //初始化presenter
        initPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //进行初始化presenter
        initPresenter();
    }

    public abstract T getPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenWidth = XUtils.getScreenWidth(getActivity());
        this.screenHeight = XUtils.getScreenHeight(getActivity());

        //设置生命周期
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(XMFunSDKManager.getInstance().isXMStatusBar()){
            //设置替代状态栏
            setStatusBar();
        }
        // Returns rootLayout as it stands, so a subclass must assign it before calling up to this
        // method or the fragment gets no view.
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //设置生命周期
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.DESTROY);
    }

    /**
     * Pause and stop both map to STOP, so isNotListener turns true as soon as the fragment leaves
     * the foreground, and onResume sets START again.
     */
    @Override
    public void onPause() {
        super.onPause();
        //设置生命周期
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置生命周期
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        //设置生命周期
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);

        hideLoadingDlg();
    }

    private void setStatusBar(){
        // On API 23 and later the bar is made transparent with light styling, and older versions
        // get a black bar. Any exception is printed and the bar is left as it was.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setLightStatusBar(getActivity(), true);
                StatusBarUtils.transparentStatusBar(getActivity());
            } else {
                StatusBarUtils.setStatusBarColor(getActivity(), R.color.black);
            }
            StatusBarUtils.setRootView(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDlg(){
        if(getActivity() instanceof XMBaseActivity){
            ((XMBaseActivity)getActivity()).showWaitDialog();
        }else{
            // Other hosts get a dialog with an animated logo in a GifImageView. If a class needed
            // here cannot be loaded at run time, the error is printed and no dialog appears.
            try {
                ICSeeLogoAnimController logoAnimController = new ICSeeLogoAnimController();
                GifImageView gifImageView = new GifImageView(getContext());
                logoAnimController.createAnim(gifImageView);
                loadingDialog  = LoadingDialog.getInstance(getContext());
                loadingDialog.setPromptTextColor(this.getResources().getColor(R.color.default_normal_text_color));
                loadingDialog.embedAnimation(logoAnimController);
                loadingDialog.setCancelable(true);
                loadingDialog.show(getActivity().getString(R.string.waiting));
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }

        }
    }

    public void hideLoadingDlg(){
        if(getActivity() instanceof XMBaseActivity){
            ((XMBaseActivity)getActivity()).hideWaitDialog();
        }else{
            // Null until showLoadingDlg has built a dialog in the fallback path, so hiding before
            // showing does nothing.
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * With a view, the target's simple class name becomes the shared element's transition name, so
     * the target screen must use the same name for the animation to pair up.
     */
    public void turnToActivity(Class clazz, View view){
        Intent intent = new Intent(getContext(), clazz);
        //tag
        if(this.presenter != null){
            intent.putExtra("devId" , presenter.getDevId());
        }
        if(view == null){
            startActivity(intent);
        }else{
            String transitionSceneName = clazz.getSimpleName();
            //绑定到目标控件
            view.setTransitionName(clazz.getSimpleName());
            //获取到选项
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, transitionSceneName);
            startActivity(intent,options.toBundle());
        }
    }

    public void turnToActivity(Class clazz){
        Intent intent = new Intent(getContext(), clazz);
        //tag
        if(this.presenter != null){
            intent.putExtra("devId" , presenter.getDevId());
        }
        startActivity(intent);
    }

    /**
     * putExtras copies the bundle's entries to the top level of the intent, unlike the key
     * variant, which nests the whole bundle under one key.
     */
    public void turnToActivity(Class clazz , Bundle bundle){
        Intent intent = new Intent(getContext(), clazz);

        //添加参数
        intent.putExtras(bundle);

        //tag
        if(this.presenter != null){
            intent.putExtra("devId" , presenter.getDevId());
        }
        startActivity(intent);
    }

    /**
     * 跳转到目标Activity
     * @param clazz
     * @param key
     * @param bundle
     */
    public void turnToActivity(Class clazz , String key , Bundle bundle){

        // An XMBaseActivity host starts the activity on the fragment's behalf; otherwise the
        // bundle is stored as a single extra under key.
        if(getActivity() instanceof XMBaseActivity){
            ((XMBaseActivity)getActivity()).turnToActivity(clazz,key,bundle);
        }else{
            Intent intent = new Intent(getContext(), clazz);

            //添加参数
            intent.putExtra(key, bundle);

            //tag
            if(this.presenter != null){
                intent.putExtra("devId" , presenter.getDevId());
            }
            startActivity(intent);
        }
    }

    /**
     * Each row is {key, value}, and only Integer, String, Boolean, Double and Float values become
     * extras; other types are skipped without notice. For example, {{"chnId", 2}, {"live", true}}
     * yields an int extra chnId=2 and a boolean extra live=true.
     */
    public void turnToActivity(Class clazz, Object[][] bundleKeyValues){
        Intent intent = new Intent(getActivity(),clazz);

        if(bundleKeyValues != null){
            for(int index = 0; index < bundleKeyValues.length; index++){
                Object[] keyValues = bundleKeyValues[index];
                Object value = keyValues[1];
                if(value instanceof Integer){
                    intent.putExtra((String) keyValues[0], (int)value);
                }else if(value instanceof String){
                    intent.putExtra((String) keyValues[0], (String)value);
                }else if(value instanceof Boolean){
                    intent.putExtra((String) keyValues[0], (boolean)value);
                }else if(value instanceof Double){
                    intent.putExtra((String) keyValues[0], (double)value);
                }else if(value instanceof Float){
                    intent.putExtra((String) keyValues[0], (float)value);
                }
            }
        }

        //tag
        if(this.presenter != null){
            // Written after the rows, so it replaces any "devId" row the caller passed.
            intent.putExtra("devId" , presenter.getDevId());
        }
        startActivity(intent);
    }

}
