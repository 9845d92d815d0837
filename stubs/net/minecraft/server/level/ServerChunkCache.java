// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/** The level's loaded chunks: the spawn area, 5 by 5 chunks around chunk (0, 0). */
public class ServerChunkCache {
    final Map<ChunkPos, LevelChunk> loaded = new LinkedHashMap<>();
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache() {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                loaded.put(new ChunkPos(x, z), new LevelChunk(new ChunkPos(x, z)));
            }
        }
    }

    /** The loaded chunk, or null. */
    public LevelChunk m_7131_(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }
}
