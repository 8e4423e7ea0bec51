/*
 * Wraps TIMFriendshipManager's friendship and profile calls for the React Native bridge. Add and
 * delete report back through the view along with the caller's promise, so the view decides how to
 * settle it. The profile setters and the allow-type setter hand the given callback straight to the
 * SDK.
 */
package com.tencent.IM.presentation.presenter;

import com.facebook.react.bridge.Promise;
import com.tencent.IM.presentation.viewfeatures.FriendshipManageView;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

/**
 * 好友关系链管理: friends and the own profile; add and delete outcomes go to the view with the promise.
 */
public class FriendshipManagerPresenter {

    /**
     * Receives every add and delete outcome, so it must be non-null by the time those calls
     * complete.
     */
    private FriendshipManageView friendshipManageView;

    public FriendshipManagerPresenter(FriendshipManageView view) {
        friendshipManageView = view;
    }

    /**
     * 添加好友; group and message are not kept by the server.
     */
    public void addFriend(final String id, String remark, String group, String message, final Promise promise) {
        TIMFriendshipManager.getInstance().addFriend(id, remark, new TIMValueCallBack<TIMFriendStatus>() {
            @Override
            public void onError(int i, String s) {
                // A failure becomes the unknown status and its code and text are dropped, so the
                // view handles one shape for both outcomes and still gets the id and promise to
                // settle.
                friendshipManageView.onAddFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN, id, promise);
            }

            @Override
            public void onSuccess(TIMFriendStatus status) {
                friendshipManageView.onAddFriend(status, id, promise);
            }
        });
    }

    /**
     * 删除好友
     */
    public void delFriend(final String id, final Promise promise) {
        TIMFriendshipManager.getInstance().delFriend(id, new TIMValueCallBack<TIMFriendStatus>() {
            @Override
            public void onError(int i, String s) {
                // As with adding, an error reaches the view as the unknown status.
                friendshipManageView.onDelFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN, id, promise);
            }

            @Override
            public void onSuccess(TIMFriendStatus status) {
                friendshipManageView.onDelFriend(status, id, promise);
            }
        });
    }

    /**
     * Sets the logged-in account's own nickname; the result comes only through callBack.
     */
    public void setMyNick(String nickName, TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setNickName(nickName, callBack);
    }

    public void setHeadImage(String url, TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setFaceUrl(url, callBack);
    }

    /**
     * Sets the remark this account shows for friend id, not the account's own nickname.
     */
    public void setRemarkName(String id, String remark, TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setFriendRemark(id, remark, callBack);
    }

    /**
     * 设置好友验证方式
     */
    public static void setFriendAllowType(TIMFriendAllowType type, TIMCallBack callBack) {
        // Static because it needs no view; it sets how other accounts may add this one.
        TIMFriendshipManager.getInstance().setAllowType(type, callBack);
    }
}
