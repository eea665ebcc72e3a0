/*
 * Hosts the main screen with four bottom tab buttons, but only the device list tab shows content,
 * as a fragment in the content container. bindViews wires each button to selectTab with its
 * position, and setupTabs then selects the device list tab, reusing a restored fragment if there
 * is one. selectTab marks the chosen button and builds an animated transaction that hides the
 * device list fragment, showing or adding it again only when that tab is chosen. bindViews has to
 * run before setupTabs because selectTab dereferences the buttons.
 */
package com.xm.kotlin.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.main.devlist.view.XMDeviceListFragment
import com.xm.ui.widget.ButtonCheck
import com.xm.ui.widget.XTitleBar
import demo.xm.com.libxmfunsdk.R

class XMMainActivity: XMBaseActivity<XMMainPresenter>() {
    private var deviceListIndex = 0
    private var deviceListFragment : Fragment? = null
    private var deviceListButton : ButtonCheck? = null
    private var mediaButton : ButtonCheck? = null
    private var cloudButton : ButtonCheck? = null
    private var personalButton : ButtonCheck? = null
    private var titleBar : XTitleBar<*>? = null
    private var fragmentManager : FragmentManager? = null
    /**
     * Index of the last selected tab. It is read before being updated, so the transaction animates
     * from the old tab toward the new one.
     */
    private var currentTab = 0
    private val mediaTab = 1
    private val cloudTab = 2
    private val personalTab = 3

    //初始化底部tabbar
    private fun setupTabs() {
        fragmentManager = supportFragmentManager
        // After a recreation (e.g. a rotation) the fragment manager has restored the list; it is
        // used again rather than a second one added.
        deviceListFragment = fragmentManager!!.findFragmentById(R.id.content)
        selectTab(deviceListIndex)
    }

    private fun resetButtons(){
        deviceListButton!!.setBtnValue(0)
        mediaButton!!.setBtnValue(0)
        cloudButton!!.setBtnValue(0)
        personalButton!!.setBtnValue(0)
    }

    //选中tabbar
    private fun selectTab(index: Int) {
        // A button value of 1 marks the selected tab, so choosing the tab already shown does
        // nothing.
        if (index == deviceListIndex && deviceListButton!!.getBtnValue() == 1) return
        if (index == mediaTab && mediaButton!!.getBtnValue() == 1) return
        if (index == cloudTab && cloudButton!!.getBtnValue() == 1) return
        if (index == personalTab && personalButton!!.getBtnValue() == 1) return

        resetButtons()
        val transaction = createTabTransaction(currentTab, index).apply {
            hideCurrentFragment(this)
        }
        currentTab = index
        when(index) {
            deviceListIndex -> {
                deviceListButton!!.setBtnValue(1)
                if (deviceListFragment == null) {
                    // Created and added on first selection only, unless restored; later selections
                    // show the same instance.
                    deviceListFragment = XMDeviceListFragment().apply {
                        transaction.add(R.id.content, this)
                    }
                } else
                    transaction.show(deviceListFragment!!)
            }
            // These three tabs only change their button. No fragment is shown for them, so the
            // content area stays empty once the device list is hidden.
            mediaTab -> mediaButton!!.setBtnValue(1)
            cloudTab -> cloudButton!!.setBtnValue(1)
            personalTab -> personalButton!!.setBtnValue(1)
        }

        transaction.commit()
    }

    private fun bindViews(){
        deviceListButton = findViewById(R.id.devicelist)
        mediaButton = findViewById(R.id.media)
        cloudButton = findViewById(R.id.cloudserver)
        personalButton = findViewById(R.id.personal)
        // The list order gives each button its tab index: 0 device list, 1 media, 2 cloud, 3
        // personal, matching the constants above.
        listOf(deviceListButton, mediaButton, cloudButton, personalButton).forEachIndexed { index, button ->
            button!!.setOnClickListener { selectTab(index) }
        }
        titleBar = findViewById(R.id.xb_main_title)
        titleBar!!.setLeftClick(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.funsdk_xm_activity_main)
        bindViews()
        setupTabs()
    }

    override fun createPresenter(): XMMainPresenter {
        return XMMainPresenter()
    }

    private fun createTabTransaction(oldSelItem: Int, curSelItem: Int): FragmentTransaction {
        val transaction = fragmentManager!!.beginTransaction()
        // Moving to a higher index slides in from the right, as in 0 to 2. A lower or equal index
        // slides in from the left, as when setupTabs selects tab 0 while currentTab is still 0.
        if (oldSelItem < curSelItem)
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out)
        else
            transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_right_out)
        return transaction
    }

    private fun hideCurrentFragment(transaction: FragmentTransaction) {
        deviceListFragment?.run { transaction.hide(this) }
    }


}
