/*
 * Drives a stress test over a window of server ticks. It first checks the radius and the total
 * plan count against config limits, then resets the scheduler counters. Next it requests one plan
 * per chunk offset around the center, in grid, spiral or random order; all of these requests are
 * issued synchronously inside run. It then registers a tick listener that samples TPS and queue
 * size, reports progress at quarter points, and sends a summary once the run ends.
 */
package com.example.chunkopt.gen;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.util.BudgetManager;
import com.example.chunkopt.util.ChunkOptMod;
import com.example.chunkopt.util.TpsMonitor;
import com.mojang.logging.LogUtils;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;

/**
 * Runs synthetic chunk generation stress tests over a tick window.
 */
public class ChunkStressRunner {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RNG = new Random();

    public static void run(CommandSourceStack source, ServerLevel level, BlockPos center, int radius, int duration, String pattern) {
        // --- Safety limits ---
        int maxRadius = ChunkOptConfig.SERVER.maxStressRadius.get();
        if (radius > maxRadius) {
            String msg = "[ChunkOpt] Stress test aborted: radius exceeds maxStressRadius (" + maxRadius + ").";
            source.m_243053_(Component.m_237113_("§c" + msg));
            LOGGER.info(msg);
            return;
        }
        int maxPlans = ChunkOptConfig.SERVER.maxQueuedPlans.get();
        // Example: radius 3 gives 7 x 7 = 49 plans, so maxQueuedPlans must be at least 49 for the
        // run to proceed.
        int totalPlans = (2 * radius + 1) * (2 * radius + 1);
        if (totalPlans > maxPlans) {
            String msg = "[ChunkOpt] Stress test aborted: exceeds maxQueuedPlans (" + maxPlans + ").";
            source.m_243053_(Component.m_237113_("§c" + msg));
            LOGGER.info(msg);
            return;
        }

        // Cleared before any request so the end check compares against this run's completions;
        // plans from an earlier run that finish afterwards still add to the shared count.
        ChunkGenScheduler.resetCounters();

        int requested;
        // Any pattern other than spiral or random, compared case-insensitively, falls back to the
        // grid.
        switch (pattern.toLowerCase()) {
            case "spiral" -> requested = runSpiral(level, center, radius);
            case "random" -> requested = runRandom(level, center, radius);
            default -> requested = runGrid(level, center, radius);
        }

        String startMsg = "[ChunkOpt] Stress test started: radius=" + radius
                + ", duration=" + duration + " ticks, pattern=" + pattern
                + ", plans requested=" + requested;
        source.m_243053_(Component.m_237113_("§b" + startMsg));
        LOGGER.info(startMsg);
        final int totalRequested = requested;
        // Single-element arrays act as mutable cells that the anonymous listener can update.
        final int[] peakQueue = {0};
        final double[] tpsSum = {0.0};
        final int[] tickCount = {0};

        // The listener runs at the end of each server tick until an end condition holds. Each run
        // counts as one tick, so ticks and tickCount always match.
        MinecraftForge.EVENT_BUS.addListener(new Consumer<TickEvent.ServerTickEvent>() {
            private int ticks = 0;
            @Override
            public void accept(TickEvent.ServerTickEvent event) {
                // Server tick events fire in both START and END phases; keeping only END counts
                // each tick once.
                if (event.phase != TickEvent.Phase.END) return;
                ticks++;
                tickCount[0]++;
                double tps = TpsMonitor.getCurrentTps();
                tpsSum[0] += tps;
                int queueSize = ChunkOptMod.EXECUTOR != null ? ChunkOptMod.EXECUTOR.getQueueSize() : 0;
                if (queueSize > peakQueue[0]) peakQueue[0] = queueSize;

                // Midpoint/quarter progress reporting
                int quarter = Math.max(1, duration / 4);
                if (ticks == quarter || ticks == 2 * quarter || ticks == 3 * quarter) {
                    String progressMsg = "[ChunkOpt] Stress test " + (ticks * 100 / duration) + "% complete. Elapsed ticks: " + ticks + " / " + duration
                            + ", Current queue size: " + queueSize
                            + ", Remaining budget: " + BudgetManager.getRemainingBudget();
                    source.m_243053_(Component.m_237113_("§b" + progressMsg));
                    LOGGER.info(progressMsg);
                }

                // End conditions
                boolean executorIdle = queueSize == 0;
                // totalRequested includes plans refused by backpressure or failed while building,
                // which never complete. If any plan is lost this way, this stays false and the run
                // ends only when the duration runs out.
                boolean plansDone = ChunkGenScheduler.getCompletedPlans() >= totalRequested;
                boolean timedOut = ticks >= duration;
                if (timedOut || (executorIdle && plansDone)) {
                    int finalQueue = queueSize;
                    int remainingBudget = BudgetManager.getRemainingBudget();
                    double avgTps = tpsSum[0] / Math.max(1, tickCount[0]);
                    int threadsActive = ChunkOptMod.EXECUTOR != null ? ChunkOptMod.EXECUTOR.getActiveCount() : 0;
                    int threadsMax = ChunkOptMod.EXECUTOR != null ? ChunkOptMod.EXECUTOR.getMaxPoolSize() : ChunkOptConfig.SERVER.maxThreads.get();
                    int successPlans = ChunkGenScheduler.getCompletedPlans();
                    int failedPlans = ChunkGenScheduler.getFailedPlans();
                    String completeMsg = "[ChunkOpt] Stress test complete.\n"
                            + "Chunks requested: " + totalRequested + "\n"
                            + "Chunks scheduled: " + successPlans + "\n"
                            + "Failed plans: " + failedPlans + "\n"
                            + "Elapsed ticks: " + ticks + " / " + duration + "\n"
                            + "Peak queue size: " + peakQueue[0] + "\n"
                            + "Final queue size: " + finalQueue + "\n"
                            + "Remaining budget units: " + remainingBudget + "\n"
                            + "Average TPS: " + String.format("%.2f", avgTps) + "\n"
                            + "Final TPS: " + String.format("%.2f", tps) + "\n"
                            + "Threads active: " + threadsActive + " / " + threadsMax;
                    source.m_243053_(Component.m_237113_("§b" + completeMsg));
                    LOGGER.info(completeMsg);
                    // Unregistering ends the loop.
                    MinecraftForge.EVENT_BUS.unregister(this);
                }
            }
        });
    }

    /**
     * Visits every offset from -radius to radius on both axes, row by row, so radius 1 makes 9
     * requests.
     */
    private static int runGrid(ServerLevel level, BlockPos center, int radius) {
        int requested = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // >> 4 floors by 16, so 17 gives 1 and -1 gives -1, whereas integer division would
                // turn -1 into 0.
                int chunkX = (center.m_123341_() >> 4) + dx;
                int chunkZ = (center.m_123343_() >> 4) + dz;
                ChunkGenScheduler.requestPlan(level, new ChunkPos(chunkX, chunkZ));
                requested++;
            }
        }
        return requested;
    }

    /**
     * Walks a square spiral outward from offset (0,0). For radius 1 the order is (0,0), (1,0),
     * (1,1), (0,1), (-1,1), (-1,0), (-1,-1), (0,-1), (1,-1).
     */
    private static int runSpiral(ServerLevel level, BlockPos center, int radius) {
        int requested = 0;
        int x = 0, z = 0, dx = 0, dz = -1;
        int max = (2 * radius + 1) * (2 * radius + 1);
        for (int i = 0; i < max; i++) {
            if (-radius <= x && x <= radius && -radius <= z && z <= radius) {
                int chunkX = (center.m_123341_() >> 4) + x;
                int chunkZ = (center.m_123343_() >> 4) + z;
                ChunkGenScheduler.requestPlan(level, new ChunkPos(chunkX, chunkZ));
                requested++;
            }
            // Turn at the corners of the spiral
            if (x == z || (x < 0 && x == -z) || (x > 0 && x == 1 - z)) {
                int temp = dx;
                dx = -dz;
                dz = temp;
            }
            x += dx;
            z += dz;
        }
        return requested;
    }

    /**
     * Draws (2r+1)^2 independent positions, so a chunk can be requested more than once and others
     * not at all; every draw still counts as a request.
     */
    private static int runRandom(ServerLevel level, BlockPos center, int radius) {
        int requested = 0;
        int total = (2 * radius + 1) * (2 * radius + 1);
        for (int i = 0; i < total; i++) {
            // nextInt(2r+1) - r gives offsets -r..r; with radius 2 it draws 0..4 and shifts them
            // to -2..2.
            int dx = RNG.nextInt(2 * radius + 1) - radius;
            int dz = RNG.nextInt(2 * radius + 1) - radius;
            int chunkX = (center.m_123341_() >> 4) + dx;
            int chunkZ = (center.m_123343_() >> 4) + dz;
            ChunkGenScheduler.requestPlan(level, new ChunkPos(chunkX, chunkZ));
            requested++;
        }
        return requested;
    }
}
