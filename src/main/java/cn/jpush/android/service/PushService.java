/*
 * Runs the push SDK's background Android service: onCreate and onStartCommand each call
 * JCoreInterface.init first and stop early if it fails, while onBind hands out the binder built in
 * onCreate. When init succeeds, onCreate builds the binder, registers the service with the manager
 * returned by e.a(), and calls l.a, logging an OutOfMemoryError from it. onStartCommand passes the
 * intent's action and extras to m.a() and always asks to be restarted. Every log message comes
 * from the static strings table, which the class's static initializer fills once when the class
 * loads.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.b.b.e;
import cn.jiguang.b.b.g;
import cn.jiguang.b.d.m;
import cn.jiguang.e.k;
import cn.jiguang.e.l;

public class PushService extends Service {

	/**
	 * Stays null until onCreate gets past the init check, so if init fails, onBind returns null
	 * and no client can bind.
	 */
	private cn.jiguang.android.b binder = null;

	/**
	 * Holds the id of the thread that ran onCreate; the same id is also written to the log just
	 * before init.
	 */
	private long creatorThreadId;

	@Override
	public IBinder onBind(Intent intent) {

		// Runs on every bind, not only the first, and calls the same cn.jiguang.b.b.b.a(this) that
		// onCreate and onStartCommand call.
		cn.jiguang.c.d.c(strings[0], strings[7]);

		cn.jiguang.b.b.b.a(this);

		return binder;
	}

	@Override
	public void onCreate() {
		cn.jiguang.c.d.e(strings[0], strings[3]);
		cn.jiguang.c.d.a(strings[0], strings[4] + Thread.currentThread().getId());

		k tki = new k();

		// If init fails, the method returns before the binder exists and before super.onCreate()
		// runs, so no later step of this method happens.
		if (!JCoreInterface.init(this, false)) {
			cn.jiguang.c.d.h(strings[0], strings[5]);
			return;
		}

		cn.jiguang.b.b.b.a(this);

		creatorThreadId = Thread.currentThread().getId();
		binder = new cn.jiguang.e.a.a_2();
		cn.jiguang.e.a_2.l(getApplicationContext());

		e.a().a((Context) this);
		e.a().a(this);
		// An OutOfMemoryError from this call is logged and dropped, so the service still finishes
		// onCreate instead of crashing.
		try {
            l.a(getApplicationContext(), 0L);
        } catch (OutOfMemoryError e) {
            cn.jiguang.c.d.g(strings[0], strings[2]);
        }
		tki.a(strings[0], strings[6]);

		// super.onCreate() runs only at the end, after the service's own setup.
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The manager is reached through the same e.a() accessor used in onCreate, so c() runs on
		// the object this service registered itself with.
		super.onDestroy();
		cn.jiguang.c.d.c(strings[0], strings[1] + android.os.Process.myPid());
		e manager = e.a();
		getApplicationContext();
		manager.c();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		cn.jiguang.c.d.d(strings[0], strings[12] + intent + strings[13] + cn.jiguang.b.a_2.c_3 + strings[10] + g.a.get());
	    cn.jiguang.b.b.b.a(this);

		// The init check runs on every start command, because the system can deliver a start
		// without a successful onCreate setup having run first.
		if (!JCoreInterface.init(this, false)) {
			cn.jiguang.c.d.h(strings[0], strings[9]);
			return START_STICKY;
		}

		String action = null;
		Bundle extras = null;

		// A START_STICKY service can be restarted by the system with a null intent, so action and
		// extras stay null in that case.
		if (intent != null) {
			action = intent.getAction();
			extras = intent.getExtras();
		}

		if (extras != null) {
			cn.jiguang.c.d.a(strings[0], strings[11] + extras.toString());
		}

		// Work is passed on only when both action and extras are present; a start with either one
		// missing is logged and otherwise ignored.
		if ((action != null) && (extras != null)) {
			m.a().a(this, action, extras);
		}

		// Every path returns START_STICKY, including the failed-init path, so the system keeps
		// trying to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		cn.jiguang.c.d.i(strings[0], strings[8]);
		return super.onUnbind(intent);
	}
    /**
     * Filled exactly once by the static initializer below; each log call above reads it by a fixed
     * index from 0 to 13.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        // The table has 14 slots; the index state machine below writes them in order from slot 0
        // to slot 13 and publishes the array only after the last write.
        String[] strs = new String[14];
        int decStrIndex = 0;
        String temp = "";
        int index = -1;

        // Each pass of this outer loop turns one input string into one table entry, and then sets
        // temp and index for the next entry.
        main: while (true) {
            char[] chars = temp.toCharArray();
            int charsLen = chars.length;
            int charsIndex = 0;
            int keyIndex;

            // Strings of length 0 or 1 start with the XOR pass; longer ones start with the
            // completion check and reach the XOR pass through the keyIndex = 0 step at the bottom
            // of the loop.
            if (charsLen <= 1) {
                keyIndex = 0;

            } else {
                keyIndex = 1;
            }

            while (true) {
                if (keyIndex == 0) {
                    int position = charsIndex;
                    char[] buffer = chars;
                    while (true) {
                        char current = buffer[charsIndex];
                        int key;
                        // The key for each character repeats every five positions, so characters 0
                        // and 5 use the same key and character 6 uses the same key as character 1.
                        switch (position % 5) {
                            case 0: {
                                key = 87;
                                break;
                            }
                            case 1: {
                                key = 10;
                                break;
                            }
                            case 2: {
                                key = 56;
                                break;
                            }
                            case 3: {
                                key = 64;
                                break;
                            }
                            default: {
                                key = 75;
                                break;
                            }
                        }
                        // XOR is its own inverse, so applying the same position key turns the
                        // stored character back into the plain one.
                        buffer[charsIndex] = (char) (key ^ current);
                        charsIndex = position + 1;
                        if (charsLen != 0) {
                            break;
                        }
                        buffer = chars;
                        position = charsIndex;
                        charsIndex = charsLen;
                    }
                    keyIndex = 1;
                    continue;
                }

                // Once every character has been processed, the buffer becomes an interned string,
                // and the switch below stores it and chooses the next step.
                if (charsLen <= charsIndex) {
                    String decStr = new String(chars).intern();

                    // index starts at -1, so the default case stores slot 0 first; case k then
                    // stores slot k + 1, and case 12 stores slot 13 and ends the loop.
                    switch (index) {
                        case 0: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 2;
                            temp = "";
                            index = 1;
                            continue main;
                        }
                        case 1: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 3;
                            temp = "";
                            index = 2;
                            continue main;
                        }
                        case 2: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 4;
                            temp = "";
                            index = 3;
                            continue main;
                        }
                        case 3: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 5;
                            temp = "";
                            index = 4;
                            continue main;
                        }
                        case 4: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 6;
                            temp = "";
                            index = 5;
                            continue main;
                        }
                        case 5: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 7;
                            temp = "";
                            index = 6;
                            continue main;
                        }
                        case 6: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 8;
                            temp = "";
                            index = 7;
                            continue main;
                        }
                        case 7: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 9;
                            temp = "";
                            index = 8;
                            continue main;
                        }
                        case 8: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 10;
                            temp = "";
                            index = 9;
                            continue main;
                        }
                        case 9: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 11;
                            temp = "";
                            index = 10;
                            continue main;
                        }
                        case 10: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 12;
                            temp = "";
                            index = 11;
                            continue main;
                        }
                        case 11: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 13;
                            temp = "";
                            index = 12;
                            continue main;
                        }
                        case 12: {
                            strs[decStrIndex] = decStr;
                            // The static final field is assigned only here, after all 14 slots are
                            // written, so no read of strings sees a partly filled array.
                            strings = strs;
                            break main;
                        }
                        default: {
                            strs[decStrIndex] = decStr;
                            decStrIndex = 1;
                            temp = "";
                            index = 0;
                            continue main;
                        }
                    }
                }
                keyIndex = 0;
            }
        }
    }
}
