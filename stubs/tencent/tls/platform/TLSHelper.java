package tencent.tls.platform;

import com.tencent.ChatServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TLS sign-in SDK: string accounts registered and signed in with a password on the
 * ChatServer stand-in, which issues the user signature; signatures are kept on this device.
 */
public class TLSHelper {
    private static final TLSHelper instance = new TLSHelper();
    private final Map<String, String> userSigs = new HashMap<>();
    private int sdkAppId;

    public static TLSHelper getInstance() {
        return instance;
    }

    public void init(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public void TLSStrAccReg(String id, String password, TLSStrAccRegListener listener) {
        if (ChatServer.get().register(id, password)) {
            listener.OnStrAccRegSuccess(new TLSUserInfo(id));
        } else {
            listener.OnStrAccRegFail(new TLSErrInfo("account " + id + " exists"));
        }
    }

    /**
     * Unlike the real SDK, which answers only after a network round trip, this stub calls the
     * listener before returning and never fires the timeout or image-code callbacks.
     */
    public void TLSPwdLogin(String id, String password, TLSPwdLoginListener listener) {
        String sig = ChatServer.get().passwordLogin(sdkAppId, id, password);
        if (sig == null) {
            listener.OnPwdLoginFail(new TLSErrInfo("wrong account or password"));
        } else {
            userSigs.put(id, sig);
            listener.OnPwdLoginSuccess(new TLSUserInfo(id));
        }
    }

    public boolean needLogin(String id) {
        return !userSigs.containsKey(id);
    }

    public String getUserSig(String id) {
        return userSigs.get(id);
    }
}
