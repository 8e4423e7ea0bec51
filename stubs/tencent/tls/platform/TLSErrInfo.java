package tencent.tls.platform;

/** Stand-in for the TLS sign-in SDK's error info. */
public class TLSErrInfo {
    public String Msg;

    public TLSErrInfo(String msg) {
        Msg = msg;
    }
}
