/*
 * One process-wide cached thread pool, created with the class. addExecuteTask runs each task on an
 * idle thread or a new one, so tasks run concurrently with no order between them.
 */
package com.dalbetor.doctor.method;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background pool: RNNativeMethods runs its slow work (decryption) here.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addExecuteTask(Runnable task) {
        executor.execute(task);
    }
}
