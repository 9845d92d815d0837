package com.example.chunkopt.defer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

/**
 * Tracks deferred decoration positions and their retry schedule.
 */
public final class RetryTracker {

    private static final class RetryEntry {
        final BlockPos pos;
        int attempts;
        int nextTick; // Tick when this entry should be retried

        RetryEntry(BlockPos pos, int currentTick) {
            this.pos = pos;
            this.attempts = 0;
            this.nextTick = currentTick; // Ready immediately on first addition
        }

        void scheduleNext(int currentTick) {
            attempts++;
            // Exponential backoff: 2, 4, 8, 16... max 64 ticks
            int delay = 1 << Math.min(attempts, 6);
            this.nextTick = currentTick + delay;
        }
    }

    // Map: ChunkPos -> (FeatureKey -> RetryEntries)
    private static final Map<ChunkPos, Map<ResourceLocation, List<RetryEntry>>> RETRIES = new ConcurrentHashMap<>();

    private RetryTracker() {}

    /** Adds a position to retry set (context-specific). */
    public static void addSkipped(ChunkPos chunkPos, ResourceLocation featureKey, BlockPos pos, int currentTick) {
        // computeIfAbsent on ConcurrentHashMap makes concurrent adders share one inner map and one
        // list. Adding the same position twice yields two separate entries.
        RETRIES
            .computeIfAbsent(chunkPos, k -> new ConcurrentHashMap<>())
            .computeIfAbsent(featureKey, k -> Collections.synchronizedList(new ArrayList<>()))
            .add(new RetryEntry(pos.m_7949_(), currentTick));
    }

    /**
     * Returns entries ready to retry at the given tick and updates their schedule.
     */
    public static List<BlockPos> getReady(ChunkPos chunkPos, ResourceLocation featureKey, int currentTick) {
        Map<ResourceLocation, List<RetryEntry>> byFeature = RETRIES.get(chunkPos);
        if (byFeature == null) return List.of();

        List<RetryEntry> entries = byFeature.get(featureKey);
        if (entries == null || entries.isEmpty()) return List.of();

        List<BlockPos> ready = new ArrayList<>();
        // A synchronized list must be locked by hand while iterating. The same lock also guards
        // the attempts and nextTick updates below.
        synchronized (entries) {
            for (RetryEntry e : entries) {
                // Entries are never removed here; only clearChunk and clearAll drop them.
                if (e.nextTick <= currentTick) {
                    ready.add(e.pos);
                    e.scheduleNext(currentTick);
                }
            }
        }
        return ready;
    }

    /** Clears retry info for a chunk. */
    public static void clearChunk(ChunkPos chunkPos) {
        RETRIES.remove(chunkPos);
    }

    /** Clears all retry information. */
    public static void clearAll() {
        RETRIES.clear();
    }

    /** Checks if there are any retry entries pending. */
    public static boolean hasRetries() {
        return !RETRIES.isEmpty();
    }
}
