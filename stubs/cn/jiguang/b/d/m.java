package cn.jiguang.b.d;

import android.app.Service;
import android.os.Bundle;

/**
 * Stand-in for JPush's action dispatcher singleton (obfuscated names as PushService writes them):
 * PushService hands it each started intent's action and extras. JPush's core and servers are not
 * here, so no action is carried out.
 */
public final class m {

    private static final m instance = new m();

    public static m a() {
        return instance;
    }

    public void a(Service service, String action, Bundle extras) {
    }
}
