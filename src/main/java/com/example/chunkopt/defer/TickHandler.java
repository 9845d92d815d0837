/*
 * At the end of every server tick, drains LazyDecorator's shared queue once per level, each pass
 * taking up to the TPS-scaled budget. Each success or failure is reported to ChunkGenScheduler's
 * counters. Because the queue is global, three levels allow up to three budgets of tasks per tick,
 * and a task need not belong to the level being iterated.
 */
package com.example.chunkopt.defer;

import com.example.chunkopt.gen.ChunkGenScheduler;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Hooks into server tick to drive deferred decoration tasks.
 */
@Mod.EventBusSubscriber(modid = "chunkopt")
public class TickHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Events fire for both START and END phases, so without this check the queue would be
        // drained twice per tick.
        if (event.phase == TickEvent.Phase.END) {
            for (ServerLevel level : event.getServer().m_129785_()) {
                runBudgetedWithCounters(level);
            }
        }
    }

    private static void runBudgetedWithCounters(ServerLevel level) {
        int budget = LazyDecorator.getCurrentBudget();
        int processed = 0;
        int errors = 0;

        // A null poll after hasTasks still uses up one budget slot.
        while (budget-- > 0 && LazyDecorator.hasTasks()) {
            Runnable task = LazyDecorator.pollTask();
            if (task != null) {
                try {
                    task.run();
                    processed++;
                    // Count as completed plan/task
                    ChunkGenScheduler.incrementCompleted();
                } catch (Throwable t) {
                    errors++;
                    ChunkGenScheduler.incrementFailed();
                    // Only the exception's string is logged, so the stack trace is lost.
                    LOGGER.error("[ChunkOpt] Error executing deferred task in chunk {}: {}", level.m_7726_(), t.toString());
                }
            }
        }

        // Log summary if there was activity and diagnostics enabled
        if (processed > 0 && LazyDecorator.isDiagnosticsActive()) {
            // Ticks where every task failed produce no summary, since only processed is checked.
            LOGGER.debug("[ChunkOpt] Processed {} tasks this tick (errors={}). Queue={}",
                processed, errors, LazyDecorator.getQueueSize());
        }
    }
}
