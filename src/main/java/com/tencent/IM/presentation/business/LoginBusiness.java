/*
 * Static pass-throughs that hand IM login and logout to the TIMManager singleton; results arrive
 * only through the given callback.
 */
package com.tencent.IM.presentation.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * 登录 and 登出 of the IM account.
 */
public class LoginBusiness {

    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }

    /** callBack may be null. */
    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
