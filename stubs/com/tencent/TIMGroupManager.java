package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK's group manager: the groups of the logged-in account, on the ChatServer. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupCacheInfo>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().groups(me));
        }
    }
}
