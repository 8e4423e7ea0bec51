/*
 * Holds, as string constants, the names of four custom permissions in the app's own package
 * namespace, so code can refer to them without repeating the strings.
 */
package com.dalbetor.doctor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalbetor.doctor.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.dalbetor.doctor.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dalbetor.doctor.permission.MIPUSH_RECEIVE";
        public static final String VIDEO_CALL = "com.dalbetor.doctor.permission.VIDEO_CALL";
    }
}
