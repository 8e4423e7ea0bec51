package cn.jiguang.b.b;

import android.app.Service;
import android.content.Context;

/**
 * Stand-in for JPush's service manager singleton (obfuscated names as PushService writes them):
 * onCreate hands it the context and the service, onDestroy calls c. JPush's core is not here, so
 * none of them does anything.
 */
public final class e {

    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    public void a(Context context) {
    }

    public void a(Service service) {
    }

    public void c() {
    }
}
