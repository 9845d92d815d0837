// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.chunk;

/** The overworld's generator: the stand-in generates no terrain. */
public class ChunkGenerator {
}
