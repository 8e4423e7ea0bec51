/*
 * Wraps TIMManager's login and logout, passing errors on under module "IMSDK" and success with
 * null data; callbacks run synchronously, unlike the iLive SDK.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ChatServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

/** Stand-in for the iLive SDK's login manager: it logs this device's IM client in and reports when it is forced offline. */
public class ILiveLoginManager {
    /** Told when another login of the same account forces this one offline. */
    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private TILVBStatusListener statusListener;
    private final ChatServer.Listener kick = new ChatServer.Listener() {
        @Override
        public void onForceOffline() {
            if (statusListener != null) {
                statusListener.onForceOffline(ChatServer.ERR_KICKED, "logged in elsewhere");
            }
        }
    };

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public String getMyUserId() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        TIMManager.getInstance().login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("IMSDK", code, desc);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess() {
                // Kick notices are listened for only after login succeeds.
                ChatServer.get().session(id).listen(kick);
                callBack.onSuccess(null);
            }
        });
    }

    public void iLiveLogout(final ILiveCallBack callBack) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("IMSDK", code, desc);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }
}
