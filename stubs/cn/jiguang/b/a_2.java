package cn.jiguang.b;

/**
 * Stand-in for a JPush internal holding a state value that PushService logs in onStartCommand
 * (obfuscated names as written).
 */
public final class a_2 {

    public static boolean c_3;
}
