/*
 * Holds what screen presenters share: a manager obtained once at construction, the device and
 * channel ids, and the lifecycle state written by the view, which isNotListener checks.
 */
package com.xm.activity.base;

import com.manager.base.BaseManager;

@SuppressWarnings("unchecked")
public abstract class XMBasePresenter<T extends BaseManager> {

    //生命周期
    protected LIFE_CYCLE lifeCycle ;
    //管理器
    protected T manager ;
    //设备Id
    private String devId ;
    //通道Id
    private int chnId = 0;

    public enum LIFE_CYCLE{
        CREATE,START,STOP,DESTROY
    }

    /**
     * getManager runs before subclass field initializers, and a null result leaves manager null.
     */
    public XMBasePresenter(){
        //管理器初始化
        manager = getManager();
    }



    protected abstract T getManager();

    //判断是否不监听
    public boolean isNotListener(){
        // lifeCycle is null until the first setLifeCycle call, so this returns false then.
        return lifeCycle == LIFE_CYCLE.STOP || lifeCycle == LIFE_CYCLE.DESTROY;
    }

    public int getChnId() {
        return chnId;
    }

    public String getDevId() {
        return devId;
    }

    public LIFE_CYCLE getLifeCycle() {
        return lifeCycle;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setLifeCycle(LIFE_CYCLE lifeCycle) {
        this.lifeCycle = lifeCycle;
    }
}
