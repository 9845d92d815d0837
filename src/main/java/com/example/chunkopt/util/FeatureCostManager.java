/*
 * Thread-safe map of per-feature placement costs keyed by resource location, with a fallback cost
 * of 4 for unknown keys.
 */
package com.example.chunkopt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class FeatureCostManager {
    private FeatureCostManager() {}
    
    private static final Map<ResourceLocation, Integer> COSTS = new ConcurrentHashMap<>();
    private static final int DEFAULT_COST = 4; 
    
    public static int getCost(ResourceLocation key) {
        return COSTS.getOrDefault(key, DEFAULT_COST);
    }
    
    public static void setCost(ResourceLocation key, int cost) {
        // Costs below 1 are stored as 1, so setCost(key, 0) records 1.
        COSTS.put(key, Math.max(1, cost));
    }
    
    public static void clear() {
        COSTS.clear();
    }
}
