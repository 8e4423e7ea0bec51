/*
 * Signals Observable observers when the SDK reports a refresh. The constructor registers the
 * listener, so the instance must have been fetched before the refresh happens or the signal is
 * missed.
 */
package com.tencent.IM.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMRefreshListener;

import java.util.Observable;

/**
 * 数据刷新事件: the account's data was synced after login.
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private RefreshEvent() {
        TIMManager.getInstance().setRefreshListener(this);
    }

    private static class singletonHolder {
        private static RefreshEvent instance = new RefreshEvent();
    }

    public static RefreshEvent getInstance() {
        return singletonHolder.instance;
    }

    @Override
    public void onRefresh() {
        // Needed so that notifyObservers actually calls the observers.
        setChanged();
        notifyObservers();
    }
}
