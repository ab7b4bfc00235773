/*
 * Builds one shared scheduled thread pool when the class loads and exposes it for immediate and
 * delayed work.
 */
package app.util;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 定时任务
 */

public class ExecutorUtil {

    public static final ScheduledExecutorService scheduler;

    static {
        // The core size equals the processor count, for example eight threads on an eight-core
        // device.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // From API 21 on, cancelled delayed tasks leave the queue at once rather than waiting
            // until their scheduled time.
            executor.setRemoveOnCancelPolicy(true);
        }
        scheduler = Executors.unconfigurableScheduledExecutorService(executor);
    }

    /**
     * 执行任务
     *
     * @param runnable 任务
     */
    public static void execute(@NonNull Runnable runnable) {
        scheduler.execute(runnable);
    }

}
