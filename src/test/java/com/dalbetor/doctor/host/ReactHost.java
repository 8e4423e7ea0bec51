/*
 * A test-side React context that stands in for the JS runtime. start builds native modules from
 * the running app's own ReactPackages, and module looks one up by class. getJSModule replaces the
 * device event emitter with a proxy that records each emit in events. Result gives tests a Promise
 * whose outcome lands in settled. Writes to and reads of events synchronize on the list, so emits
 * from other threads do not interleave with a test's read.
 */
package com.dalbetor.doctor.host;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS host's part: a React context over the running MainApplication that builds the modules of the
 * app's own packages, as React Native does, and records what they emit to JS.
 */
public class ReactHost extends ReactApplicationContext {
    /** Each emitted event: {name, data}. */
    public final List<Object[]> events = new ArrayList<>();
    /**
     * Filled once by start, in the order the packages return their modules.
     */
    public final List<NativeModule> modules = new ArrayList<>();

    public ReactHost(Application app) {
        super(app);
    }

    /** Boots nothing itself: the Application is the one Robolectric started from the manifest. */
    public static ReactHost start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReactHost host = new ReactHost(app);
        ReactNativeHost nativeHost = ((ReactApplication) app).getReactNativeHost();
        // getPackages is looked up on ReactNativeHost itself and made accessible, then invoked on
        // the app's own host.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object pkg : (List<?>) getPackages.invoke(nativeHost)) {
            // Packages whose class name starts with com.facebook. are skipped, so only modules
            // from packages outside it are built.
            if (!pkg.getClass().getName().startsWith("com.facebook.")) {
                host.modules.addAll(((ReactPackage) pkg).createNativeModules(host));
            }
        }
        return host;
    }

    /**
     * Returns the first module that is an instance of type, so a subclass also matches. If none
     * matches, it throws IllegalStateException naming the class.
     */
    public <T> T module(Class<T> type) {
        for (NativeModule m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new IllegalStateException("no module " + type.getName());
    }

    /** The data of each event of that name, in order. */
    public List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        // Copies under the same lock that emit takes, so the returned list is a snapshot the
        // caller can read without locking.
        synchronized (events) {
            for (Object[] e : events) {
                if (e[0].equals(name)) {
                    found.add(e[1]);
                }
            }
        }
        return found;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Every JS module other than RCTDeviceEventEmitter goes to the normal context lookup.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return super.getJSModule(jsInterface);
        }
        // Each call makes a new proxy, and all of them add to the same events list. Only emit is
        // recorded, with data null when it got just a name; every other method returns null.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface}, (p, m, args) -> {
            if (m.getName().equals("emit")) {
                synchronized (events) {
                    events.add(new Object[]{args[0], args.length > 1 ? args[1] : null});
                }
            }
            return null;
        });
    }

    /** A promise that records how it was settled: {"resolve", value} or {"reject", code, message...}. */
    public static class Result {
        /**
         * volatile, so a promise settled on a worker thread is seen by a test thread polling for
         * it.
         */
        public volatile Object[] settled;
        public final Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class[]{Promise.class}, (p, m, args) -> {
                    // Object methods get identity-based answers, so the proxy works as a map key
                    // or in equality checks, and toString returns Promise.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == args[0] : "Promise";
                    }
                    // The method name comes first, then its arguments, so reject("E", "msg") is
                    // recorded as {reject, E, msg}. A later call replaces an earlier one.
                    Object[] s = new Object[(args == null ? 0 : args.length) + 1];
                    s[0] = m.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, s, 1, args.length);
                    }
                    settled = s;
                    return null;
                });
    }
}
