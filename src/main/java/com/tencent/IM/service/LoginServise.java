/*
 * Signs a user into Tencent's IM SDK and its live-video SDK, and reports each outcome to listeners
 * through EmitterCenter events named "observeTimLogin". Callers use the one shared instance from
 * getInstanse, which also replaces the static Context used for toasts and resources, so a context
 * must be passed before any login. A signature login installs IM listeners and caches with
 * loginIm, then logs into the live SDK. A password login goes through TLS first, then hands the
 * signature to LoginBusiness with this object as the IM callback. Both successful paths meet in
 * handleLoginSuccess, which registers push tokens, sets offline push sounds, and fetches the
 * user's profile and friend-request policy.
 */
package com.tencent.IM.service;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.utils.YNLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.huawei.android.pushagent.PushManager;
import com.tencent.IM.imChat.model.UserInfo;
import com.tencent.IM.imChat.utils.PushUtil;
import com.tencent.IM.presentation.business.LoginBusiness;
import com.tencent.IM.presentation.event.FriendshipEvent;
import com.tencent.IM.presentation.event.GroupEvent;
import com.tencent.IM.presentation.event.MessageEvent;
import com.tencent.IM.presentation.event.RefreshEvent;
import com.tencent.IM.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.IM.rnMethod.EmitterCenter;
import com.tencent.IM.tlslibrary.TlsBusiness;
import com.tencent.IM.tlslibrary.Util;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMOfflinePushToken;
import com.tencent.TIMUserProfile;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.open.utils.Global;
import com.tencent.video.model.StatusObservable;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSStrAccRegListener;
import tencent.tls.platform.TLSUserInfo;

/**
 * 本类用于登陆腾讯IM和腾讯直播，并处理登出、被踢下线和登录成功后的推送设置
 */

public class LoginServise implements TIMCallBack, com.tencent.ilivesdk.core.ILiveLoginManager.TILVBStatusListener {

    private static String TAG = "gnn--LoginServise";
    /**
     * Shared by the singleton and all of its callbacks. Each getInstanse call overwrites it, so
     * toasts and string lookups use whichever context was passed last.
     */
    private static Context mContext;

    /**
     * Private so that the only instance is the one held by singletonHoder.
     */
    private LoginServise() {
    }

    /**
     * Live SDK status callback, reached once loginVideo's success handler subscribes this object
     * to StatusObservable. Clearing the flag makes the next loginVideo log in again instead of
     * reporting success at once.
     */
    @Override//当前用户被踢下线
    public void onForceOffline(int error, String message) {

        mLoginState = false;
        YNLog.logD(TAG, "onForceOffline: " + error +"--"+ message);
        EmitterCenter.emit("observeTimLogin", "timOnKick");

    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstanse touches this class,
     * and class initialization makes that happen once even across threads.
     */
    private static class singletonHoder {
        private static LoginServise instance = new LoginServise();
    }

    public static LoginServise getInstanse(Context context) {

        mContext = context;
        return singletonHoder.instance;
    }

    /**
     * Tracks only the live (video) session: set true only in the iLiveLogin success callback,
     * cleared on force offline (live or IM), an expired IM signature, live login error and successful
     * live logout. The IM-only password path never sets it.
     */
    private boolean mLoginState = false;

    //注册字符串账号
    public void regist(String idWithOutPrefix, final String secrete) {

        // Registers a new string account through TLS. The listener only shows toasts; it does not
        // log the user in afterwards.
        StrAccRegListener strAccRegListener = new StrAccRegListener();
        TlsBusiness.TLSStrAccReg(idWithOutPrefix, secrete, strAccRegListener);
    }

    class StrAccRegListener implements TLSStrAccRegListener {
        @Override
        public void OnStrAccRegSuccess(TLSUserInfo tlsUserInfo) {
            YNLog.logE("gnn", "OnStrAccRegSuccess: " + tlsUserInfo.identifier + "--" +tlsUserInfo.toString());
            Util.showToast(mContext, "成功注册 " + tlsUserInfo.identifier);
        }

        @Override
        public void OnStrAccRegFail(TLSErrInfo tlsErrInfo) {
            YNLog.logE("gnn", "errInfo: " + tlsErrInfo.Msg);
            Util.notOK(mContext, tlsErrInfo);
        }

        @Override
        public void OnStrAccRegTimeout(TLSErrInfo tlsErrInfo) {

            // Timeout is shown the same way as a failure, through Util.notOK.
            Util.notOK(mContext, tlsErrInfo);
        }
    }

    //快速登陆
    public void loginWithSign(String idWithOutPrefix, final String sign) {

        YNLog.logD(TAG, "loginWithSign--"+ idWithOutPrefix);
        // The id and signature go into UserInfo before loginIm, which logs that id.
        UserInfo.getInstance().setId(idWithOutPrefix);
        UserInfo.getInstance().setUserSig(sign);

        loginIm();
        // This path does not pass this object to LoginBusiness, so success arrives through the
        // live login callback rather than this class's onSuccess.
        loginVideo(idWithOutPrefix, sign);
    }

    //密码登陆
    public void loginWithSecrete(String idWithOutPrefix, final String secrete) {

        UserInfo.getInstance().setId(idWithOutPrefix);
        // TlsBusiness.needLogin chooses between a full TLS password login and reusing a signature
        // TLS already holds for this id. In both branches the signature is stored in UserInfo
        // before the IM login, and neither branch calls loginVideo.
        boolean needLogin = TlsBusiness.needLogin(idWithOutPrefix);
        YNLog.logE(TAG, "needLogin--" + needLogin);
        if (needLogin) {
            PwdLoginListener callBack = new PwdLoginListener();
            TlsBusiness.login(UserInfo.getInstance().getId(), secrete, callBack);

        } else {
            String userSig = TlsBusiness.getUserSig(idWithOutPrefix);
            UserInfo.getInstance().setUserSig(userSig);
            loginIm();
            // Passing this makes onSuccess or onError below the result handler for the IM login.
            LoginBusiness.loginIm(idWithOutPrefix, userSig, this);
        }
    }

    //SDK密码登陆
    class PwdLoginListener implements tencent.tls.platform.TLSPwdLoginListener {

        @Override
        public void OnPwdLoginSuccess(TLSUserInfo tlsUserInfo) {

            YNLog.logE(TAG, "OnPwdLoginSuccess");
            // The signature is looked up by the identifier TLS returned, then the same IM steps as
            // the stored-signature branch follow.
            String userSig = TlsBusiness.getUserSig(tlsUserInfo.identifier);
            UserInfo.getInstance().setUserSig(userSig);
            loginIm();
            LoginBusiness.loginIm(tlsUserInfo.identifier, userSig, LoginServise.this);

        }

        /**
         * Only logged; no observeTimLogin event is sent for the image-code cases.
         */
        @Override
        public void OnPwdLoginReaskImgcodeSuccess(byte[] bytes) {
            YNLog.logE(TAG, "OnPwdLoginReaskImgcodeSuccess");
        }

        @Override
        public void OnPwdLoginNeedImgcode(byte[] bytes, TLSErrInfo tlsErrInfo) {
            YNLog.logE(TAG, "OnPwdLoginNeedImgcode");
        }

        /**
         * Failure shows the TLS error through Util.notOK; no observeTimLogin event is emitted.
         */
        @Override
        public void OnPwdLoginFail(TLSErrInfo tlsErrInfo) {

            YNLog.logE(TAG, "OnPwdLoginFail" + tlsErrInfo.Msg);
            Util.notOK(mContext, tlsErrInfo);
        }

        @Override
        public void OnPwdLoginTimeout(TLSErrInfo tlsErrInfo) {
            YNLog.logE(TAG, "OnPwdLoginTimeout" + tlsErrInfo.Msg);
            Util.notOK(mContext, tlsErrInfo);
        }
    }


    /**************************
     *************** **** *****************************************
     *
     *
     *                       这里是登陆腾讯直播的通道
     *
     *
     *
     ************************************************/
    //判断账号是否登陆了
    public boolean isLogin() {
        return mLoginState;
    }


    public void loginVideo(final String account, final String sign) {

        // If the live flag is already set, timSuccess is emitted at once, and both the SDK call
        // and handleLoginSuccess are skipped, so push setup is not repeated.
        YNLog.logD(TAG, "login: " + account + "--isLogin:" + isLogin());
        //判断当前用户是否在登陆中
        if (isLogin()) {
            //通知登陆成功
            EmitterCenter.emit("observeTimLogin", "timSuccess");
        } else {

            //登陆直播
            ILiveLoginManager.getInstance().iLiveLogin(account, sign, new com.tencent.ilivesdk.ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {

                    Log.d(TAG, "登录成功");
                    // The flag is set first. Then this object subscribes to StatusObservable,
                    // which becomes the SDK's user-status listener so a kick reaches
                    // onForceOffline. The shared post-login setup runs last.
                    mLoginState = true;
                    YNGloable.getInstance().isFirstStart = true;
                    StatusObservable.getInstance().addObserver(LoginServise.this);
                    ILiveLoginManager.getInstance().setUserStatusListener(StatusObservable.getInstance());
                    LoginServise.this.handleLoginSuccess();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {

                    // Every live login error emits timSignError, whatever errCode or module is
                    // reported.
                    mLoginState = false;
                    //通知登陆失败
                    Log.d(TAG, "登录失败" + errCode + "--" + errMsg);
                    EmitterCenter.emit("observeTimLogin", "timSignError");
                }
            });

        }
    }

    public void logoutVideo() {

        // Does nothing unless the live flag is set. The logout call is posted to the main looper,
        // so it runs on the main thread whichever thread calls this.
        if (isLogin()) {

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ILiveLoginManager.getInstance().iLiveLogout(new com.tencent.ilivesdk.ILiveCallBack() {
                        @Override
                        public void onSuccess(Object data) {

                            YNLog.logD(TAG, "登出成功");
                            // Clearing the flag and removing the observer stops later live kick
                            // notices from reaching this object.
                            mLoginState = false;
                            StatusObservable.getInstance().deleteObserver(LoginServise.this);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            // On failure the flag stays true, so isLogin still reports a live
                            // session.
                            YNLog.logD(TAG, "登出失败");
                        }
                    });
                }
            });

        }
    }



    /********************
     *
     *
     *
     *                          腾讯IM登陆代码部分
     *
     *
     *
     *
     *
     * *****************/

    //登录
    private void loginIm() {

        //登录之前要初始化群和好友关系链缓存
        //初始化事件
        TIMManager timManager = TIMManager.getInstance();
        //设置用户自己账号被别人踢下线
        timManager.setUserStatusListener(new TIMUserStatusListener() {
            // IM kick: the same timOnKick event as a live kick, plus a toast. It also clears the
            // live flag.
            @Override //当前使用用户被踢
            public void onForceOffline() {
                YNLog.logE(TAG, "receive force offline message");
                mLoginState = false;
                Util.showToast(mContext, "被踢下线");
                EmitterCenter.emit("observeTimLogin", "timOnKick");
            }

            @Override
            public void onUserSigExpired() {

                // An expired signature sends timSignError, the same event as a failed live login.
                YNLog.logE(TAG, "票据过期，需要重新登录");
                mLoginState = false;
                Util.showToast(mContext, "票据过期，需要重新登录");
                EmitterCenter.emit("observeTimLogin", "timSignError");
            }
        });

        // Connection changes are only logged; no event is emitted for them.
        timManager.setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                YNLog.logD(TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                YNLog.logD(TAG, "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String name) {
                YNLog.logD(TAG, "onWifiNeedAuth");
            }

        });

        // These run after the listeners are set. RefreshEvent and MessageEvent calls only make
        // sure their instances exist, while the friendship and group caches are initialised
        // explicitly.
        RefreshEvent.getInstance();
        //初始化好友关系链缓存
        FriendshipEvent.getInstance().init();
        //初始化群关系链缓存
        GroupEvent.getInstance().init();
        MessageEvent.getInstance();
        TIMManager.getInstance();

        Log.e(TAG, "loginIm: " + UserInfo.getInstance().getId());
    }

    /**
     * IM login result from LoginBusiness. Only code 6208 sends a fixed token, timOnKick. Code 6200
     * and the default send the localized message text itself, so listeners must expect these
     * strings too; for example, code 7000 falls to default and emits the text of
     * R.string.login_error.
     */
    @Override
    public void onError(int code, String desc) {
        YNLog.logE(TAG, "login error : code " + code + " " + desc);

        switch (code) {
            case 6208:
                //离线状态下被其他终端踢下线
                Toast.makeText(mContext, mContext.getString(R.string.kick_logout), Toast.LENGTH_SHORT).show();
                EmitterCenter.emit("observeTimLogin", "timOnKick");

                break;
            case 6200:
                Toast.makeText(mContext, mContext.getString(R.string.login_error_timeout), Toast.LENGTH_SHORT).show();
                EmitterCenter.emit("observeTimLogin", mContext.getString(R.string.login_error_timeout));
                break;
            default:
                Toast.makeText(mContext, mContext.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                EmitterCenter.emit("observeTimLogin", mContext.getString(R.string.login_error));
                break;
        }
    }

    /**
     * In this class, only the password paths pass this object to LoginBusiness.loginIm, so this is
     * how they reach handleLoginSuccess.
     */
    @Override
    public void onSuccess() {

        //登录成功之后方可执行下列代码
        handleLoginSuccess();
    }

    private void handleLoginSuccess() {

        YNLog.logE(TAG, "loginSuccess");
        PushUtil.getInstance();
        MessageEvent.getInstance();

        // Push registration uses the application context, not whatever context was last stored.
        Context applicationContext = mContext.getApplicationContext();
        String deviceMan = android.os.Build.MANUFACTURER;

        YNLog.logE(TAG, "loginSuccess--deviceMan:" + deviceMan);
        // The manufacturer match is exact and case-sensitive. "Xiaomi" registers with MiPush and
        // "HUAWEI" requests a Huawei token; any other maker, such as "samsung", skips both and
        // relies on the Firebase token below.
        if (deviceMan.equals("Xiaomi")) {

            YNLog.logE(TAG, "loginSuccess--need init");
            MiPushClient.registerPush(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");


        } else if (deviceMan.equals("HUAWEI")) {
            YNLog.logE(TAG, "loginSuccess--need init HUAWEI");
            PushManager.requestToken(applicationContext);
        }

        // getToken returns null while Firebase has not yet issued a token; in that case no offline
        // push token is given to IM during this login.
        String token = FirebaseInstanceId.getInstance().getToken();
        YNLog.logE(TAG, "refreshed token: " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            TIMOfflinePushToken param = new TIMOfflinePushToken();
            param.setToken(token);
            param.setBussid(169);
            // The null callback means the result of setting the token is not observed.
            TIMManager.getInstance().setOfflinePushToken(param, null);
        }
        YNLog.logE(TAG, "登录成功");

        Util.showToast(mContext, "登录成功");
        // timSuccess is emitted before the push settings and the profile requests below have
        // finished.
        EmitterCenter.emit("observeTimLogin", "timSuccess");

        // 离线推送提示音
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        settings.setC2cMsgRemindSound(Uri.parse("android.resource://" + Global.getPackageName() + "/" + R.raw.im_remind));
        settings.setGroupMsgRemindSound(Uri.parse("android.resource://" + Global.getPackageName() + "/" + R.raw.im_remind));
        TIMManager.getInstance().configOfflinePushSettings(settings);

        // Each of these sends its own getSelfProfile request, and their callbacks can finish in
        // either order.
        getMyProfile();
        setAllowAny();
    }

    /**
     * Set only by getMyProfile's success callback; null until then.
     */
    String faceUrl;
    String nickName;
    /**
     * Builds the payload for didGetLoginUserProfile with the keys nickName and faceURL, using
     * whatever the fields hold when it is called.
     */
    private String getNickNameAndHeadImage(){


        JSONObject message = new JSONObject();
        try {
            message.put("nickName", nickName);
            message.put("faceURL", faceUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }
    public void getMyProfile() {

        // onError is empty, so didGetLoginUserProfile is not emitted when the fetch fails.
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                faceUrl = timUserProfile.getFaceUrl();
                nickName = timUserProfile.getNickName();
                Log.d(TAG, "onSuccess: faceUrl"+faceUrl);
                Log.d(TAG, "onSuccess: nickName"+nickName);

                EmitterCenter.emit("didGetLoginUserProfile", getNickNameAndHeadImage());
            }
        });
    }

    // 设置加好友验证方式为允许任何人添加自己为好友
    private void setAllowAny() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                YNLog.logE(TAG, "setAllowAny --1" + desc);

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                YNLog.logE(TAG, "setAllowAny --2" + timUserProfile.getAllowType());
                // The policy is written only when it differs from TIM_FRIEND_ALLOW_ANY, so a
                // profile that already allows anyone causes no second request. Results are only
                // logged.
                if(timUserProfile.getAllowType()!= TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY){
                    FriendshipManagerPresenter.setFriendAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            YNLog.logE(TAG, "setAllowAny -好友验证方式修改失败" + desc);

                        }

                        @Override
                        public void onSuccess() {

                            YNLog.logE(TAG, "setAllowAny -好友验证方式修改成功");
                        }
                    });
                }
            }
        });
    }
    /**
     * Returns true only when a running process has this process's pid and its name equals the
     * package name, meaning the code runs in the app's main process and not a secondary one.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = Global.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void logout() {

        // Logs out of IM only, with a null callback. The live session and mLoginState are left as
        // they are; logoutVideo handles those.
        LoginBusiness.logout(null);
    }
}
