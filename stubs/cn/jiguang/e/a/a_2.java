package cn.jiguang.e.a;

/**
 * Stand-in for JPush's binder implementation (obfuscated name as PushService writes it), the one
 * PushService creates in onCreate.
 */
public class a_2 extends cn.jiguang.android.b {
}
