/*
 * Checks the mod's per-tick work with maxTasksPerTick 10, maxQueuedPlans 64 and a fixed budget.
 * The budget refills as a tick begins, and LazyDecorator's queue drains by up to ten entries per
 * tick.
 */
package com.example.chunkopt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.chunkopt.defer.LazyDecorator;
import com.example.chunkopt.gen.ChunkGenScheduler;
import com.example.chunkopt.model.ChunkGenPlan;
import com.example.chunkopt.util.BudgetManager;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TickTest {
    @TempDir
    static Path world;
    static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestServer(world, "[Performance]\nmaxTasksPerTick = 10\nmaxQueuedPlans = 64\nadaptiveBudget = false\n");
    }

    @Test
    void theBudgetRefillsAtStartAndQueuedTasksDrainAtEndWithinTheTaskBudget() {
        test.ticks(1);
        // Spending one new placement takes 5 units, so 95 remain until the next tick refills to
        // 100.
        BudgetManager.hasCapacityForNew();
        assertEquals(95, BudgetManager.getRemainingBudget());
        test.ticks(1);
        assertEquals(100, BudgetManager.getRemainingBudget());

        AtomicInteger ran = new AtomicInteger();
        for (int i = 0; i < 14; i++) {
            LazyDecorator.enqueueTask(ran::incrementAndGet);
        }
        // A throwing task must not stop the drain or the tasks queued after it.
        LazyDecorator.enqueueTask(() -> {
            throw new IllegalStateException("broken task");
        });
        // one position in the loaded spawn area, one outside it
        LazyDecorator.enqueue(test.server.overworld(),
                new ChunkGenPlan(0, 0, null, List.of(new BlockPos(1, 64, 1), new BlockPos(500, 64, 500))));
        // Counters start from zero so that only this batch is counted.
        ChunkGenScheduler.resetCounters();
        test.ticks(1);
        // The first tick runs ten entries, all of them counting tasks because those were queued
        // first, which leaves seven. The second tick runs the rest.
        assertEquals(10, ran.get());
        assertEquals(7, LazyDecorator.getQueueSize());
        test.ticks(1);
        assertEquals(14, ran.get());
        assertEquals(16, ChunkGenScheduler.getCompletedPlans());
        assertEquals(1, ChunkGenScheduler.getFailedPlans());
        assertEquals(0, LazyDecorator.getQueueSize());
    }

    @Test
    void theQueueRejectsTasksBeyondMaxQueuedPlans() {
        for (int i = 0; i < 70; i++) {
            LazyDecorator.enqueueTask(() -> {});
        }
        // Six of the seventy tasks are refused once 64 are queued. Clearing the queue keeps the
        // other test's drain counts unaffected.
        assertEquals(64, LazyDecorator.getQueueSize());
        LazyDecorator.clearQueue();
    }
}
