/*
 * Immutable record of one chunk's generation data: its chunk coordinates, a heightmap and a list
 * of block positions for deferred decoration. Inputs are copied on the way in, and the heightmap
 * is copied again on every read.
 */
package com.example.chunkopt.model;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class ChunkGenPlan {
    private final int chunkX;
    private final int chunkZ;
    private final int[] heightmap;
    private final List<BlockPos> deferredDecor;

    public ChunkGenPlan(int chunkX, int chunkZ, int[] heightmap, List<BlockPos> deferredDecor) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        // A null heightmap becomes 256 zeros, one per column of a 16 by 16 chunk.
        this.heightmap = heightmap != null ? heightmap.clone() : new int[16 * 16];
        // List.copyOf returns an unmodifiable list, so deferredDecor() can hand it out directly.
        this.deferredDecor = deferredDecor != null ? List.copyOf(deferredDecor) : List.of();
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public List<BlockPos> deferredDecor() {
        return deferredDecor;
    }

    public int[] getHeightmap() {
        return heightmap.clone();
    }

    public int getDeferredCount() {
        return deferredDecor.size();
    }

    @Override
    public String toString() {
        return "ChunkGenPlan{chunkX=" + chunkX + ", chunkZ=" + chunkZ +
               ", deferredDecor=" + deferredDecor.size() + " positions}";
    }
}
