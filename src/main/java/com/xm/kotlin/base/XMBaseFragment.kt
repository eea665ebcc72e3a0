/*
 * Base fragment that builds a presenter during construction, copies its own lifecycle into the
 * presenter's lifeCycle field, and offers helpers for loading dialogs, toasts, translation and
 * opening activities. When the host is an XMBaseActivity, dialogs, toasts and the key-plus-bundle
 * navigation hand off to that activity; otherwise the fragment handles them itself. Each
 * navigation path that builds its own Intent adds the presenter's devId as the "devId" extra.
 * Subclasses must set rootLayout to a ViewGroup before onCreateView runs, because that method
 * casts rootLayout to ViewGroup and returns it.
 */
package com.xm.kotlin.base

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lib.FunSDK
import com.manager.XMFunSDKManager
import com.manager.device.DeviceManager
import com.utils.StatusBarUtils
import com.utils.XUtils
import com.xm.ui.widget.dialog.LoadingDialog
import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController
import demo.xm.com.libxmfunsdk.R
import pl.droidsonroids.gif.GifImageView

abstract class XMBaseFragment<T : XMBasePresenter<*>> : Fragment() {

    protected var presenter: T? = null

    protected var rootLayout: View? = null //页面根布局

    private var loadingDialog: LoadingDialog? = null

    protected var screenWidth: Int = 0
    protected var screenHeight: Int = 0

    /**
     * This runs inside the superclass constructor, so createPresenter is called before subclass
     * property initializers and must not rely on them.
     */
    init {
        initPresenter()
    }

    private fun initPresenter() {
        // 子类未提供Presenter时使用的默认实现
        class SimplePresenter : XMBasePresenter<DeviceManager>() {
            override fun createManager(): DeviceManager {
                return DeviceManager.getInstance()
            }
        }

        // Because of this guard, the second call from onAttach keeps the presenter built during
        // construction and never replaces it.
        if (presenter == null) {
            presenter = createPresenter() ?: SimplePresenter() as T
        }
    }

    /**
     * On API 23 and above the status bar becomes transparent with light mode set; older versions
     * get a black bar. Any exception is printed and ignored.
     */
    private fun initStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setLightStatusBar(activity, true)
                StatusBarUtils.transparentStatusBar(activity)
            } else {
                StatusBarUtils.setStatusBarColor(activity, R.color.black)
            }
            StatusBarUtils.setRootView(rootLayout as ViewGroup)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐藏加载loading框
     */
    fun hideLoadingDlg() {
        // The dialog belongs to the host activity when it is an XMBaseActivity; otherwise only a
        // dialog created by showLoadingDlg can be dismissed.
        if (activity is XMBaseActivity<*>) {
            (activity as XMBaseActivity<*>).hideWaitDialog()
        } else {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screen size is read once here, so later code sees the values from creation time.
        screenWidth = XUtils.getScreenWidth(activity)
        screenHeight = XUtils.getScreenHeight(activity)
        presenter!!.lifeCycle = XMBasePresenter.LIFE_CYCLE.CREATE
    }

    /**
     * No layout is inflated here: the subclass's rootLayout is returned after its text has been
     * translated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (XMFunSDKManager.instance.isXMStatusBar) {
            initStatusBar()
        }

        XUtils.translateLayoutLanguage(rootLayout as ViewGroup)
        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.lifeCycle = XMBasePresenter.LIFE_CYCLE.DESTROY
    }

    /**
     * Both onPause and onStop map to STOP, so the presenter cannot tell a paused fragment from a
     * stopped one.
     */
    override fun onPause() {
        super.onPause()
        presenter!!.lifeCycle = XMBasePresenter.LIFE_CYCLE.STOP
    }

    override fun onResume() {
        super.onResume()
        presenter!!.lifeCycle = XMBasePresenter.LIFE_CYCLE.START
    }

    override fun onStop() {
        super.onStop()
        presenter!!.lifeCycle = XMBasePresenter.LIFE_CYCLE.STOP
        // Dismissing here keeps a loading dialog from staying open after the fragment is no longer
        // visible.
        hideLoadingDlg()
    }

    /**
     * 显示加载等待loading框
     */
    fun showLoadingDlg() {
        if (activity is XMBaseActivity<*>) {
            (activity as XMBaseActivity<*>).showWaitDialog()
        } else {
            // A NoClassDefFoundError from the GIF or dialog classes is printed and the dialog is
            // not shown. If none is thrown, the dialog can be cancelled by the user.
            try {
                val logoImag = GifImageView(context)
                val controller = ICSeeLogoAnimController()
                controller.createAnim(logoImag)

                loadingDialog = LoadingDialog.getInstance(context)
                loadingDialog!!.setPromptTextColor(resources.getColor(R.color.default_normal_text_color))
                loadingDialog!!.embedAnimation(controller)
                loadingDialog!!.setCancelable(true)
                loadingDialog!!.show(activity!!.getString(R.string.libfunsdk_waiting))
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 显示自定义提示
     *
     * @param content 显示内容
     */
    protected fun showToast(content: String, duration: Int) {
        if (activity is XMBaseActivity<*>) {
            (activity as XMBaseActivity<*>).showToast(content, duration)
        } else {
            // After the fragment is detached there is no context, so the toast is skipped.
            if (context != null) {
                Toast.makeText(context, content, duration).show()
            }
        }
    }

    protected fun translation(content: String): String {
        if (activity is XMBaseActivity<*>) {
            (activity as XMBaseActivity<*>).translation(content)
        }
        return FunSDK.TS(content)
    }


    fun turnToActivity(_class: Class<*>, view: View?) {
        val intent = Intent(context, _class)
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        // The view's transitionName and the scene-transition name are both the target class's
        // simple name, so the shared element in the target must use that same name.
        if (view != null) {
            view.transitionName = _class.simpleName
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, _class.simpleName).toBundle())
        } else {
            startActivity(intent)
        }
    }

    fun turnToActivity(_class: Class<*>) {
        val intent = Intent(context, _class)
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }

    fun turnToActivity(_class: Class<*>, data: Bundle) {
        val intent = Intent(context, _class)
        intent.putExtras(data)
        // devId is added after putExtras, so it overwrites any "devId" entry already in data.
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }

    fun turnToActivity(_class: Class<*>, key: String, data: Bundle) {
        if (activity is XMBaseActivity<*>) {
            (activity as XMBaseActivity<*>).turnToActivity(_class, key, data)
        } else {
            val intent = Intent(context, _class)
            // The whole bundle is stored as a single extra under key rather than being merged into
            // the Intent.
            intent.putExtra(key, data)
            if (presenter != null) {
                intent.putExtra("devId", presenter!!.devId)
            }
            startActivity(intent)
        }
    }

    /**
     * 携带不定参数跳转页面
     */
    fun turnToActivity(_class: Class<*>, objects: Array<Array<Any?>>?) {
        val intent = Intent(activity, _class)
        if (objects != null) {
            for (o in objects) {
                if (o[1] is Int) {
                    intent.putExtra(o[0] as String, o[1] as Int)
                } else if (o[1] is String) {
                    intent.putExtra(o[0] as String, o[1] as String)
                } else if (o[1] is Boolean) {
                    intent.putExtra(o[0] as String, o[1] as Boolean)
                } else if (o[1] is Double) {
                    intent.putExtra(o[0] as String, o[1] as Double)
                } else if (o[1] is Float) {
                    intent.putExtra(o[0] as String, o[1] as Float)
                }
            }
        }
        // Added last, so this overwrites any "devId" pair passed in objects.
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }

    /**
     * 创建Presenter
     */
    abstract fun createPresenter(): T?

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
