/*
 * Wraps a fixed-size pool of daemon worker threads that accepts background tasks, reports live
 * load figures and can be stopped. Work enters through submit, which drops a task with a warning
 * once the pool has been shut down. The getters read the pool's current counts, and shutdown waits
 * a bounded time before interrupting workers.
 */
package com.example.chunkopt.gen;

import com.mojang.logging.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Thread pool for asynchronous chunk generation tasks.
 */
public class ChunkGenExecutor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ThreadPoolExecutor executor;

    public ChunkGenExecutor(int threads) {
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "ChunkOpt-Gen");
            t.setDaemon(true);
            return t;
        });
        LOGGER.info("[ChunkOpt] ChunkGenExecutor initialized with {} threads.", threads);
    }

    public void submit(Runnable task) {
        if (!executor.isShutdown()) {
            executor.submit(task);
        } else {
            LOGGER.warn("[ChunkOpt] Attempted to submit task after executor shutdown.");
        }
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }

    public int getMaxPoolSize() {
        return executor.getMaximumPoolSize();
    }

    public int getQueueSize() {
        // Counts only tasks still waiting for a free thread, not running ones. The fixed pool's
        // queue has no set bound, so callers use this number for their own backpressure.
        return executor.getQueue().size();
    }

    public void shutdown() {
        executor.shutdown();
        try {
            // Queued and running tasks get up to 10 seconds to finish before shutdownNow
            // interrupts the workers and drops whatever is still waiting.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                LOGGER.warn("[ChunkOpt] Executor did not terminate in time; forcing shutdown.");
                executor.shutdownNow();
            } else {
                LOGGER.info("[ChunkOpt] Executor shut down cleanly.");
            }
        } catch (InterruptedException e) {
            LOGGER.error("[ChunkOpt] Shutdown interrupted; forcing shutdown.", e);
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }
}
