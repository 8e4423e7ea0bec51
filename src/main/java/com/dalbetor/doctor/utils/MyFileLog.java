/*
 * Appends log lines to one file, which init sets, while the public switch is on.
 */
package com.dalbetor.doctor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to a file in the app's files dir while MYLOG_SWITCH is on.
 */
public class MyFileLog {
    public static boolean MYLOG_SWITCH = false;
    private static File logFile;

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    /**
     * synchronized so lines from different threads land whole and in call order. Each call opens,
     * appends to and closes the file; a write failure is printed and that line is lost.
     */
    public static synchronized void d(String tag, String msg) {
        if (!MYLOG_SWITCH || logFile == null) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
