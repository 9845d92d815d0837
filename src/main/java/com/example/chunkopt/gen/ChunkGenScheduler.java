/*
 * Turns chunk positions into plans that are built on the shared pool and then integrated through
 * the level's task executor, tracking outcomes in static counters. requestPlan first asks
 * canSubmit, which refuses when the pool is missing, shut down, or already has the configured
 * number of waiting tasks. An accepted request runs buildPlan on a worker and posts integratePlan
 * with the result. Completions are counted in integratePlan and failures in requestPlan, so
 * per-run totals rely on resetCounters being called before requests begin.
 */
package com.example.chunkopt.gen;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.model.ChunkGenPlan;
import com.example.chunkopt.util.ChunkOptMod;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;

/**
 * Schedules synthetic chunk generation plans and integrates results on the main thread.
 */
public class ChunkGenScheduler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /*- ---------- runtime counters (reset between stress runs) ---------- */
    private static final AtomicInteger completedPlans = new AtomicInteger();
    private static final AtomicInteger failedPlans = new AtomicInteger();
    /**
     * Only grows between calls to resetCounters, so it counts accepted requests rather than those
     * still pending.
     */
    private static final AtomicInteger queuedPlans = new AtomicInteger();

    public static void resetCounters() {
        completedPlans.set(0);
        failedPlans.set(0);
        queuedPlans.set(0);
    }

    public static int getCompletedPlans() {
        return completedPlans.get();
    }

    public static int getFailedPlans() {
        return failedPlans.get();
    }

    public static int getQueuedPlans() {
        return queuedPlans.get();
    }

    public static void incrementCompleted() {
        completedPlans.incrementAndGet();
    }

    public static void incrementFailed() {
        failedPlans.incrementAndGet();
    }

    /**
     * Request a plan; it is built off-thread and integrated on the server thread.
     */
    public static void requestPlan(ServerLevel level, ChunkPos pos) {
        // A refused request is still counted as a failure, so failed totals include plans that
        // never started.
        if (!canSubmit()) {
            incrementFailed();
            LOGGER.warn("[ChunkOpt] Rejecting synthetic plan for {} due to backpressure (maxQueuedPlans={}).", pos, ChunkOptConfig.SERVER.maxQueuedPlans.get());
            return;
        }
        queuedPlans.incrementAndGet();
        ChunkOptMod.EXECUTOR.submit(() -> {
            try {
                ChunkGenPlan plan = buildPlan(pos);
                // Integration does not happen on the worker: integratePlan is posted to
                // level.m_7654_() and runs when that executor processes it.
                level.m_7654_().execute(() -> integratePlan(level, plan));
            } catch (Exception e) {
                incrementFailed();
                LOGGER.error("[ChunkOpt] Failed to build synthetic plan for chunk {}: {}", pos, e.toString());
            }
        });
    }

    /**
     * Build a synthetic chunk generation plan (stub: empty heightmap and random decoration positions).
     */
    private static ChunkGenPlan buildPlan(ChunkPos pos) {
        int[] heightmap = new int[16 * 16];
        List<BlockPos> syntheticDecor = new ArrayList<>();
        // Add a few random decorations
        for (int i = 0; i < 16; i++) {
            // Offsets 0..15 keep each point within the 16-block span starting at pos.m_45604_(); y
            // lands in 64..95.
            int x = pos.m_45604_() + ThreadLocalRandom.current().nextInt(16);
            int z = pos.m_45605_() + ThreadLocalRandom.current().nextInt(16);
            int y = 64 + ThreadLocalRandom.current().nextInt(32);
            syntheticDecor.add(new BlockPos(x, y, z));
        }
        return new ChunkGenPlan(pos.f_45578_, pos.f_45579_, heightmap, syntheticDecor);
    }

    /**
     * Integrate a plan on the main thread (stub: just log/count).
     */
    private static void integratePlan(ServerLevel level, ChunkGenPlan plan) {
        incrementCompleted();
        if (ChunkOptConfig.SERVER.diagnostics.get()) {
            LOGGER.debug("[ChunkOpt] Integrated synthetic plan for chunk ({}, {}).", plan.getChunkX(), plan.getChunkZ());
        }
    }

    /**
     * Check if the executor queue can accept more plans.
     */
    private static boolean canSubmit() {
        if (ChunkOptMod.EXECUTOR == null || ChunkOptMod.EXECUTOR.isShutdown()) {
            LOGGER.warn("[ChunkOpt] Executor not ready; cannot submit synthetic plan.");
            return false;
        }
        int limit = ChunkOptConfig.SERVER.maxQueuedPlans.get();
        int queued = ChunkOptMod.EXECUTOR.getQueueSize();
        // Example: with a limit of 100, a request is refused once 100 tasks are waiting; running
        // tasks do not count, so up to the pool size more can be in flight.
        return queued < limit;
    }
}
