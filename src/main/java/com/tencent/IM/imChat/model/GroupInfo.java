/*
 * A lazily created singleton that caches group names by group id. Created on first use, it
 * subscribes to RefreshEvent and GroupEvent and loads the list, and any notice from either reloads
 * it all. Unlike FriendshipInfo it notifies no one, so readers see new names only when they next
 * ask.
 */
package com.tencent.IM.imChat.model;

import com.tencent.IM.presentation.event.GroupEvent;
import com.tencent.IM.presentation.event.RefreshEvent;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 群列表缓存: the names of the account's groups, reloaded after login and whenever the groups change.
 */
public class GroupInfo implements Observer {
    private static GroupInfo instance;
    private final Map<String, String> names = new HashMap<>();

    private GroupInfo() {
        RefreshEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        refresh();
    }

    public static synchronized GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        refresh();
    }

    private void refresh() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupCacheInfo>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupCacheInfo> groups) {
                // Cleared first so groups the account no longer has drop out; a failed load keeps
                // the old names.
                names.clear();
                for (TIMGroupCacheInfo group : groups) {
                    names.put(group.getGroupId(), group.getGroupName());
                }
            }
        });
    }

    /** The group's name, or "" for a group not known. */
    public String getGroupName(String id) {
        String name = names.get(id);
        // A group stored with a null name also gives "", which ChatActivity replaces with the id.
        return name == null ? "" : name;
    }
}
