/*
 * Starts its own server with no config file, so the default settings apply with adaptiveBudget on.
 * It slows ticks down to check that low TPS shrinks the per-tick budgets of LazyDecorator and
 * BudgetManager. It then checks that the budget is back to full once adaptive budgeting is
 * switched off in the file.
 */
package com.example.chunkopt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.defer.LazyDecorator;
import com.example.chunkopt.util.BudgetManager;
import com.example.chunkopt.util.TpsMonitor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TpsTest {
    @TempDir
    Path world;

    @Test
    void slowTicksLowerTheTpsAndTheAdaptiveBudgets() throws Exception {
        // The server writes the default config to the file that the end of this test edits.
        TestServer test = new TestServer(world, null);
        for (int i = 0; i < 3; i++) {
            // A 200 ms task is queued before each tick so that those ticks run slow.
            test.server.execute(() -> sleep(200));
            test.ticks(1);
        }
        assertTrue(TpsMonitor.getCurrentTps() < ChunkOptConfig.SERVER.tpsLow.get());
        // At low TPS the task budget is expected to be 16. After one more tick's refill, the
        // placement budget is expected to be 25.
        assertEquals(16, LazyDecorator.getCurrentBudget());
        test.ticks(1);
        assertEquals(25, BudgetManager.getRemainingBudget());

        // recovering above 19 TPS, between tpsLow (18) and tpsTarget (20), the budget scales to over half
        while (TpsMonitor.getCurrentTps() <= 19) {
            test.ticks(1);
        }
        test.ticks(1);
        assertTrue(BudgetManager.getRemainingBudget() > 50 && BudgetManager.getRemainingBudget() < 100);

        Path config = world.resolve("serverconfig/chunkopt-server.toml");
        Files.writeString(config, Files.readString(config).replace("adaptiveBudget = true", "adaptiveBudget = false"));
        // Reloading the edited spec turns adaptive budgeting off, so the next tick refills to the
        // full 100.
        ChunkOptConfig.SERVER_SPEC.load(config);
        test.ticks(1);
        assertEquals(100, BudgetManager.getRemainingBudget());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
