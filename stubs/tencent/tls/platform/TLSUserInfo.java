package tencent.tls.platform;

/** Stand-in for the TLS sign-in SDK's account info. */
public class TLSUserInfo {
    public String identifier;

    public TLSUserInfo(String identifier) {
        this.identifier = identifier;
    }
}
