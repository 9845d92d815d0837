/*
 * Estimates server TPS from the wall-clock gap between successive tick ends and smooths it into a
 * moving average that BudgetManager reads. All state is static, so every registered instance
 * updates the same values.
 */
package com.example.chunkopt.util;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class TpsMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The first measured gap runs from class load, or from the last reset, rather than from a real
     * tick.
     */
    private static long lastTime = System.nanoTime();
    private static volatile double currentTps = 20.0;
    private static final double SMOOTHING = 0.90;

    public TpsMonitor() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            long now = System.nanoTime();
            long diff = now - lastTime;
            lastTime = now;

            // The positive check avoids dividing by zero when nanoTime has not advanced.
            if (diff > 0) {
                double tickTimeMs = diff / 1_000_000.0;
                double instantTps = 1000.0 / tickTimeMs;
                // A 50 ms gap gives 20 TPS and a 100 ms gap gives 10; faster ticks are capped at
                // 20. Starting from 20, one 10 TPS tick moves the average to 19.
                instantTps = Math.min(instantTps, 20.0);
                // Exponential moving average of the per-tick TPS
                currentTps = currentTps * SMOOTHING + instantTps * (1 - SMOOTHING);
            }
        }
    }

    public static double getCurrentTps() {
        return currentTps;
    }

    public static void reset() {
        lastTime = System.nanoTime();
        currentTps = 20.0;
    }
}
