/*
 * A base for activities that each own a presenter. onCreate builds the presenter through
 * createPresenter and hands it the devId extra from the starting intent; onResume, onPause, onStop
 * and onDestroy then record START, STOP or DESTROY on it. The first onResume applies the optional
 * status bar styling and translates layout text through FunSDK.TS. The navigation helpers forward
 * the presenter's devId, and the wait dialog helpers build and dismiss a loading dialog.
 */
package com.xm.kotlin.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lib.FunSDK
import com.manager.XMFunSDKManager
import com.utils.StatusBarUtils
import com.utils.XUtils
import com.xm.kotlin.base.XMBasePresenter.LIFE_CYCLE
import com.xm.ui.widget.XTitleBar
import com.xm.ui.widget.dialog.LoadingDialog
import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController
import demo.xm.com.libxmfunsdk.R
import pl.droidsonroids.gif.GifImageView

/**
 * @function : BaseActivity
 */
abstract class XMBaseActivity<T: XMBasePresenter<*>> : AppCompatActivity(), XTitleBar.OnLeftClickListener {
    /**
     * Created in onCreate. The lifecycle overrides dereference it with !!, so createPresenter must
     * not return null.
     */
    protected var presenter: T? = null
    var screenWidth = 0
    var screenHeight = 0

    /**
     * Set after the first onResume, so the status bar setup and text translation run once per
     * activity instance rather than on every resume.
     */
    var isInit = false
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        screenWidth = XUtils.getScreenWidth(this)
        screenHeight = XUtils.getScreenHeight(this)
        // The devId extra may be null. It is passed from activity to activity by turnToActivity
        // and stored on the presenter.
        var devId = intent.getStringExtra("devId")
        presenter = createPresenter()
        presenter!!.devId = devId
        presenter!!.lifeCycle = LIFE_CYCLE.CREATE
    }

    protected abstract fun createPresenter(): T?

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.lifeCycle = LIFE_CYCLE.DESTROY
    }

    override fun onLeftclick() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // onPause and onStop both record STOP, so the presenter cannot tell a paused activity from
        // a stopped one.
        presenter!!.lifeCycle = LIFE_CYCLE.STOP
    }

    override fun onResume() {
        super.onResume()
        presenter!!.lifeCycle = LIFE_CYCLE.START
        if (!isInit) {
            if (XMFunSDKManager.instance.isXMStatusBar) {
                initStatusBar()
            }
            XUtils.translateLayoutLanguage(this@XMBaseActivity)
           val layout : ViewGroup? = findViewById(R.id.xm_root_layout)
            if (layout!= null){
                initItemLanguage(layout)
            }
            isInit =true
        }
    }

    override fun onStop() {
        super.onStop()
        presenter!!.lifeCycle =
            LIFE_CYCLE.STOP
    }

    fun turnToActivity(cls : Class<*>) {
        val intent = Intent(this@XMBaseActivity, cls)
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }

    fun turnToActivity(cls : Class<*>, objects: Array<Array<Any>>?) {
        val intent = Intent(this@XMBaseActivity, cls)
        if (objects != null) {
            for (b in objects) {
                // Each entry is a key/value pair. Index 0 is cast to the extra name, and the type
                // of index 1 picks the putExtra overload. Values of any other type are skipped;
                // for example, an entry of "count" and 3L adds nothing, because Long has no
                // branch.
                when(b[1]){
                    is Int ->{
                        intent.putExtra(b[0] as String, b[1] as Int)
                    }
                    is String->{
                        intent.putExtra(b[0] as String, b[1] as String)
                    }
                    is Boolean->{
                        intent.putExtra(b[0] as String, b[1] as Boolean)
                    }
                    is Double->{
                        intent.putExtra(b[0] as String, b[1] as Double)
                    }
                    is Float->{
                        intent.putExtra(b[0] as String, b[1] as Float)
                    }
                }
            }
        }
        // devId is put after the caller's pairs, so it replaces any devId extra the caller
        // supplied.
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }

    fun showToast(content: String, duration: Int) {
        Toast.makeText(this@XMBaseActivity, content, duration).show()
    }

    /**
     * 显示等待dialog
     */
    fun showWaitDialog() {
        val content: String = getString(R.string.waiting)
        showWaitDialog(content)
    }


    fun showWaitDialog(content: String) {
        showWaitDialog(content, true)
    }

    /**
     * 隐藏等待dialog
     */
    fun hideWaitDialog() {
        if (loadingDialog!= null){
            // The dismiss is skipped once the presenter is marked DESTROY, so a result that
            // arrives after onDestroy does not touch the dialog.
            if (presenter!!.lifeCycle != LIFE_CYCLE.DESTROY)
                loadingDialog!!.dismiss()
        }
    }


    fun showWaitDialog(content: String, cancel: Boolean) {
        try {
            val gifImageView = GifImageView(this)
            val icsLogoAnimController = ICSeeLogoAnimController()
            icsLogoAnimController.createAnim(gifImageView)
            // Each call builds a new GIF view and logo animation controller and embeds them in the
            // dialog obtained from LoadingDialog.getInstance.
            loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog!!.setPromptTextColor(resources.getColor(R.color.default_normal_text_color))
            loadingDialog!!.embedAnimation(icsLogoAnimController)
            loadingDialog!!.setCancelable(cancel)
            loadingDialog!!.show(content)
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    fun turnToActivity(cls : Class<*>, key: String, bundle : Bundle) {
        val intent = Intent(this@XMBaseActivity, cls)
        intent.putExtra(key, bundle)
        if (presenter != null) {
            intent.putExtra("devId", presenter!!.devId)
        }
        startActivity(intent)
    }
    private fun initStatusBar() {
        try {
            // API 23 and later get a light, transparent status bar; older versions get a black
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setLightStatusBar(this, true)
                StatusBarUtils.transparentStatusBar(this)
            } else {
                StatusBarUtils.setStatusBarColor(this, R.color.black)
            }
            StatusBarUtils.setRootView(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun translation(msg: String): String {
        return FunSDK.TS(msg)
    }

    fun initItemLanguage(group: ViewGroup?) {
        if (group == null) {
            return
        }
        // Recurses depth-first into nested groups and passes each TextView's text and hint through
        // FunSDK.TS. Buttons and EditTexts are TextView subclasses, so they are translated too.
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup) {
                initItemLanguage(child)
            } else if (child is TextView) {
                if (child.text != null) {
                    child.text = FunSDK.TS(child.text.toString())
                }
                if (child.hint != null) {
                    child.hint = FunSDK.TS(child.hint.toString())
                }
            }
        }
    }
}
