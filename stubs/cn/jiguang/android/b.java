package cn.jiguang.android;

import android.os.Binder;

/**
 * Stand-in for JPush's service binder type (obfuscated name as PushService writes it): the IBinder
 * PushService hands out from onBind.
 */
public class b extends Binder {
}
