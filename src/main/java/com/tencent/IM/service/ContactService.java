/*
 * Process-wide singleton that turns friendship operations into React Native promise results. Add
 * and delete requests go through a FriendshipManagerPresenter, which was built with this object as
 * its FriendshipManageView; onAddFriend and onDelFriend then settle the promise by status. Nick,
 * avatar and remark setters settle through their own TIMCallBack, resolving "1" or rejecting with
 * the error code as a string. isFriend answers at once from FriendshipInfo. The instance also
 * registers as an observer of FriendshipInfo when it is created.
 */
package com.tencent.IM.service;

import android.content.Context;

import com.dalbetor.doctor.utils.YNLog;
import com.facebook.react.bridge.Promise;
import com.tencent.IM.imChat.model.FriendProfile;
import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.IM.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.IM.presentation.viewfeatures.FriendshipManageView;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendStatus;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ContactService implements Observer, FriendshipManageView {

    private static String TAG = "gnn--native--ContactService";

    private Map<String, List<FriendProfile>> friends;

    /**
     * Built during instance initialisation, before the constructor body runs, with this object as
     * the view the presenter reports to.
     */
    private FriendshipManagerPresenter presenter = new FriendshipManagerPresenter(this);
    private static Context mContext;

    private ContactService() {
        // Runs once, because only the holder class constructs an instance; from then on
        // FriendshipInfo notifications call update below.
        FriendshipInfo.getInstance().addObserver(this);
    }

    @Override
    public void onAddFriend(TIMFriendStatus status, String id, Promise promise) {
        YNLog.logD(TAG, "onAddFriend--" + status);

        /*
         * TIM_ADD_FRIEND_STATUS_PENDING                             // 您已申请添加好友，待对方确认
         * TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD              // 对方禁止添加好友
         * TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST            // 您已被对方设置为黑名单
         * TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST                  // 对方已被您设置为黑名单
         * TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND                      // 对方已经是您的好友
         * TIM_FRIEND_STATUS_SUCC                                    // 添加好友成功
         * 其他                                                       // 未定义的错误
         */

        switch (status) {
            // Only TIM_FRIEND_STATUS_SUCC resolves, with the requested id. Every listed status
            // rejects with its own fixed code string; for example a pending request rejects with
            // "30539", so JS sees a pending request on its failure path.
            case TIM_ADD_FRIEND_STATUS_PENDING:
                promise.reject("30539");
                break;
            case TIM_FRIEND_STATUS_SUCC:
                promise.resolve(id);
                break;
            case TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD:
                promise.reject("30516");
                break;
            case TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST:
                promise.reject("30525");
                break;
            case TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST:
                promise.reject("30515");
                break;
            case TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND:
                promise.reject("30520");
                break;
            default:
                // Any status not listed above, including ones added to the SDK later, rejects with
                // "-1".
                promise.reject("-1");
                break;
        }

    }

    @Override
    public void onDelFriend(TIMFriendStatus status, String id, Promise promise) {
        // Success resolves with the id; any other status rejects with "-1".
        switch (status){
            case TIM_FRIEND_STATUS_SUCC:
                promise.resolve(id);
                break;
            // UNKNOWN falls through to the same rejection as every other non-success status.
            case TIM_FRIEND_STATUS_UNKNOWN:
            default:
                promise.reject("-1");
                break;
        }
    }

    @Override
    public void onChangeGroup(TIMFriendStatus status, String groupName) {

    }

    /**
     * 获取单例
     *
     * @return
     */
    public static ContactService getInstance(Context context) {
        // Only the first non-null context is kept: getInstance(a) followed by getInstance(b) still
        // holds a, and both calls return the same instance.
        if (mContext == null){
            mContext = context;
        }
        // The holder class is initialised on first access, so the instance, its presenter and its
        // observer registration are created lazily on the first call. JVM class-initialisation
        // rules make that creation happen exactly once across threads.
        return singletonHolder.instance;
    }

    /**
     * 单例持有者
     */
    private static class singletonHolder {
        public static ContactService instance = new ContactService();
    }

    public void addFriend(String id, String remark, String group, String message, Promise promise){
        // The promise is not settled here; settlement depends on the presenter reporting back to
        // this view.
        presenter.addFriend(id, remark, group, message, promise);
    }

    public void deleteFriend(String id, Promise promise){
        presenter.delFriend(id, promise);
    }

    public void isFriend(String identify, Promise promise){
        // A local lookup with no callback, so the promise is settled before this method returns.
        boolean friend = FriendshipInfo.getInstance().isFriend(identify);
        if (friend){
            promise.resolve("1");
        }else {
            promise.reject("-1");
        }
    }

    public void setMyNick(String nickName, Promise promise){
        presenter.setMyNick(nickName, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // The int code becomes the rejection code string, so an error of 42 rejects with
                // "42"; desc is not passed on.
                promise.reject(code +"");
            }

            @Override
            public void onSuccess() {
                promise.resolve("1");
            }
        });
    }

    public void setHeadImage(String faceUrl, Promise promise){
        // Same settlement as setMyNick: "1" on success, or the error code as a string with no
        // description.
        presenter.setHeadImage(faceUrl, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                promise.reject(code +"");
            }

            @Override
            public void onSuccess() {
                promise.resolve("1");
            }
        });
    }

    public void setRemarkName(String identify, String remark, Promise promise){
        presenter.setRemarkName(identify, remark, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Rejects with the numeric error code as a string, as the other setters do, and the
                // description as the message.
                promise.reject(code + "", desc);
            }

            @Override
            public void onSuccess() {
                // Resolves the same "1" as the other setters, so JS handles all three alike.
                promise.resolve("1");
            }
        });
    }


    @Override
    public void update(Observable observable, Object o) {
        if ((observable instanceof FriendshipInfo)) {
        }
    }
}
