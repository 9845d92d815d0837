// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A loaded chunk. */
public class LevelChunk {
    public final ChunkPos pos;
    public boolean decorated;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }
}
