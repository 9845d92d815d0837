/*
 * Keeps one placement budget shared by all threads for each server tick. resetTickBudget refills
 * it from config once per tick, optionally scaled by the smoothed TPS from TpsMonitor, and the
 * capacity checks then draw costs from it until it runs out.
 */
package com.example.chunkopt.util;

import com.example.chunkopt.config.ChunkOptConfig;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class BudgetManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final AtomicInteger remainingBudget = new AtomicInteger(0);

    public static void resetTickBudget() {
        int base = Math.max(0, ChunkOptConfig.SERVER.maxBudget.get());
        if (ChunkOptConfig.SERVER.adaptiveBudget.get()) {
            double tps = TpsMonitor.getCurrentTps();
            double target = ChunkOptConfig.SERVER.tpsTarget.get();
            double low = ChunkOptConfig.SERVER.tpsLow.get();
            int newBudget;
            if (tps >= target) {
                newBudget = base;
            } else if (tps <= low) {
                // At or below the low threshold the budget drops to a quarter of base, but not
                // below 1; base 100 gives 25.
                newBudget = Math.max(1, base / 4);
            } else {
                // Scale linearly between the low and target TPS thresholds
                double fraction = (tps - low) / (target - low);
                // Example: base 100, low 15, target 19 and TPS 17 give fraction 0.5 and a budget
                // of 50. Because of the floor of 1, adaptive mode grants at least 1 even when base
                // is 0, while the static branch grants 0.
                newBudget = (int) Math.max(1, base * fraction);
            }
            remainingBudget.set(newBudget);
            if (ChunkOptConfig.SERVER.diagnostics.get()) {
                LOGGER.debug("[ChunkOpt] Adaptive budget reset: TPS={}, budget={}", 
                    String.format("%.2f", tps), newBudget);
            }
        } else {
            remainingBudget.set(base);
            if (ChunkOptConfig.SERVER.diagnostics.get()) {
                LOGGER.debug("[ChunkOpt] Static budget reset: {}", base);
            }
        }
    }

    public static boolean hasCapacityForNew() {
        int cost = Math.max(1, ChunkOptConfig.SERVER.newPlacementCost.get());
        return consume(cost);
    }

    public static boolean hasCapacityForRetry() {
        int cost = ChunkOptConfig.SERVER.retryPlacementCost.get();
        // A retry cost of zero or less makes retries free: they succeed without touching the
        // budget.
        if (cost <= 0) return true;
        return consume(Math.max(1, cost));
    }

    // Atomically deducts the cost unless the remaining budget is too small
    private static boolean consume(int cost) {
        int current, updated;
        do {
            current = remainingBudget.get();
            // Failing leaves the budget unchanged, so it never goes negative. The loop repeats
            // only when another thread changed the value between the read and compareAndSet.
            if (current < cost) return false;
            updated = current - cost;
        } while (!remainingBudget.compareAndSet(current, updated));
        return true;
    }

    public static int getRemainingBudget() {
        return remainingBudget.get();
    }
}
