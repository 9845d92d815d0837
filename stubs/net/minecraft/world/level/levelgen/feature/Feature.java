// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

/** A kind of feature, configured by FC. */
public class Feature<FC> {
}
