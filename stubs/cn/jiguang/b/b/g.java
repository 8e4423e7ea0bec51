package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for a JPush internal holding a state flag that PushService logs in onStartCommand
 * (obfuscated name as written).
 */
public final class g {

    public static final AtomicBoolean a = new AtomicBoolean();
}
