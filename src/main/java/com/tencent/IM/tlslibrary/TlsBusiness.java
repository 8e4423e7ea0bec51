/*
 * Static pass-throughs to the TLSHelper singleton for account registration, password login and the
 * stored user signature. init must run first so the helper knows the app id. After a successful
 * login, getUserSig returns the signature kept for that id.
 */
package com.tencent.IM.tlslibrary;

import com.telnotra.Constants;

import tencent.tls.platform.TLSHelper;
import tencent.tls.platform.TLSPwdLoginListener;
import tencent.tls.platform.TLSStrAccRegListener;

/**
 * TLS 账号: registration and password sign-in, which gives the user signature.
 */
public class TlsBusiness {

    public static void init() {
        TLSHelper.getInstance().init(Constants.SDKAPPID);
    }

    /**
     * The result arrives only through listener.
     */
    public static void TLSStrAccReg(String id, String pwd, TLSStrAccRegListener listener) {
        TLSHelper.getInstance().TLSStrAccReg(id, pwd, listener);
    }

    /** True when no signature is kept for the id. */
    public static boolean needLogin(String id) {
        return TLSHelper.getInstance().needLogin(id);
    }

    public static void login(String id, String pwd, TLSPwdLoginListener listener) {
        TLSHelper.getInstance().TLSPwdLogin(id, pwd, listener);
    }

    public static String getUserSig(String id) {
        return TLSHelper.getInstance().getUserSig(id);
    }
}
