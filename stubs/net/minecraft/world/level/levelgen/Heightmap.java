// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** What a heightmap counts as the surface. */
    public enum Types {
        WORLD_SURFACE
    }
}
