/*
 * Base presenter holding a device id, the lifecycle state the fragment writes into it, and a
 * manager that createManager builds during construction.
 */
package com.xm.kotlin.base

import com.manager.base.BaseManager

abstract class XMBasePresenter<T : BaseManager> {
    var devId: String? = null
    lateinit var lifeCycle: LIFE_CYCLE //生命周期
    protected var manager: T = createManager()

    enum class LIFE_CYCLE {
        CREATE,
        START,
        STOP,
        DESTROY
    }

    abstract fun createManager(): T
}
