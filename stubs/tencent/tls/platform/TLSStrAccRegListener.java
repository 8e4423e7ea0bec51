package tencent.tls.platform;

/** Stand-in for the TLS sign-in SDK's string-account registration listener. */
public interface TLSStrAccRegListener {
    void OnStrAccRegSuccess(TLSUserInfo userInfo);

    void OnStrAccRegFail(TLSErrInfo errInfo);

    void OnStrAccRegTimeout(TLSErrInfo errInfo);
}
