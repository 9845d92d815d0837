package com.example.chunkopt.defer;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.model.ChunkGenPlan;
import com.example.chunkopt.util.TpsMonitor;
import com.mojang.logging.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;

/**
 * Simplified lazy scheduler used by deferred decorators.
 */
public class LazyDecorator {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One queue is shared by every level and every caller. Each task carries its own level, so
     * draining it from any level runs all of them.
     */
    private static final ConcurrentLinkedQueue<Runnable> deferredQueue = new ConcurrentLinkedQueue<>();
    // Cached diagnostics flag
    private static volatile boolean diagnosticsActive = false;

    /**
     * Updates the cached diagnostics flag.
     */
    public static void setDiagnosticsActive(boolean active) {
        diagnosticsActive = active;
    }

    /**
     * Get current queue size for diagnostics
     */
    public static int getQueueSize() {
        return deferredQueue.size();
    }

    /**
     * Get current budget
     */
    public static int getCurrentBudget() {
        // Recomputed from live config and TPS on every call, so two calls in the same tick can
        // return different values.
        return computeTaskBudget();
    }

    /**
     * Compute per-tick task budget considering adaptive scaling by TPS.
     */
    private static int computeTaskBudget() {
        // Clamped to at least 1 so that a zero or negative config value still lets the queue
        // drain.
        int base = Math.max(1, ChunkOptConfig.SERVER.maxTasksPerTick.get());
        if (!ChunkOptConfig.SERVER.adaptiveBudget.get()) {
            return base;
        }

        double tps = TpsMonitor.getCurrentTps();
        double target = ChunkOptConfig.SERVER.tpsTarget.get();
        double low = ChunkOptConfig.SERVER.tpsLow.get();

        if (tps >= target) {
            return base; // Healthy server, full budget
        }
        if (tps <= low) {
            // Quartered but never zero: a base of 3 gives 3 / 4 = 0, which is raised to 1.
            return Math.max(1, base / 4); // Critical server load, minimal budget
        }

        // Scale between low and target
        double fraction = (tps - low) / (target - low);
        return Math.max(1, (int) (base * fraction));
    }

    /**
     * Check if we can enqueue more tasks without exceeding limit
     */
    private static boolean canEnqueue() {
        // A limit of 0 or less in config is treated as 1.
        int limit = Math.max(1, ChunkOptConfig.SERVER.maxQueuedPlans.get());
        // size() walks the whole queue, so this check costs time in proportion to the queue
        // length.
        return getQueueSize() < limit;
    }

    /**
     * Enqueue a plan for lazy processing.
     */
    public static void enqueue(ServerLevel level, ChunkGenPlan plan) {
        int positions = plan.deferredDecor().size();
        if (!canEnqueue()) {
            if (diagnosticsActive) {
                LOGGER.warn("[ChunkOpt] Deferred queue limit reached; rejecting {} positions for chunk ({}, {}).",
                    positions, plan.getChunkX(), plan.getChunkZ());
            }
            // A rejected plan is dropped; nothing here keeps it for later.
            return;
        }

        for (BlockPos pos : plan.deferredDecor()) {
            deferredQueue.add(() -> touchChunk(level, pos));
        }

        if (diagnosticsActive) {
            LOGGER.info("[ChunkOpt] Enqueued plan for chunk ({}, {}) with {} positions. Queue={}",
                plan.getChunkX(), plan.getChunkZ(), positions, getQueueSize());
        }
    }

    /**
     * Enqueue a generic task for lazy processing.
     */
    public static void enqueueTask(Runnable task) {
        if (!canEnqueue()) {
            if (diagnosticsActive) {
                LOGGER.warn("[ChunkOpt] Deferred queue limit reached; rejecting generic task. Queue={}",
                    getQueueSize());
            }
            return;
        }

        deferredQueue.add(task);

        if (diagnosticsActive) {
            LOGGER.info("[ChunkOpt] Enqueued generic task. Queue={}", getQueueSize());
        }
    }

    /**
     * Simple operation to touch block position.
     *
     * NOTE: This is intentionally minimal; it only looks up the chunk
     * at the position if it is loaded.
     */
    private static void touchChunk(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos)) {
            return; // Silently skip if not in loaded area
        }
        // Touch the chunk to mark it as accessed
        ChunkPos chunkPos = new ChunkPos(pos);
        level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_);
    }

    /**
     * Execute queued tasks according to resource limits.
     */
    public static void runBudgeted() {
        int budget = computeTaskBudget();
        int processed = 0;
        int errors = 0;
        // Post-decrement: a budget of N runs at most N tasks, and failed tasks use up budget too.
        while (budget-- > 0) {
            Runnable task = deferredQueue.poll();
            if (task == null) break;

            try {
                task.run();
                processed++;
            } catch (Throwable t) {
                errors++;
                LOGGER.error("[ChunkOpt] Error executing deferred task.", t);
            }
        }

        if (diagnosticsActive && (processed > 0 || errors > 0)) {
            LOGGER.info("[ChunkOpt] Processed {} tasks this tick (errors={}). Queue={}",
                processed, errors, getQueueSize());
        }
    }

    /**
     * Clear the queue.
     */
    public static void clearQueue() {
        deferredQueue.clear();
        if (diagnosticsActive) {
            LOGGER.info("[ChunkOpt] Deferred queue cleared.");
        }
    }

    /**
     * Check if there are pending tasks without polling them.
     */
    public static boolean hasTasks() {
        return !deferredQueue.isEmpty();
    }

    /**
     * Poll one task without executing it (for external processing).
     */
    public static Runnable pollTask() {
        return deferredQueue.poll();
    }

    /**
     * Check if diagnostics are active.
     */
    public static boolean isDiagnosticsActive() {
        return diagnosticsActive;
    }
}
