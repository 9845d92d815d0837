// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A kind of feature, configured by FC. */
public class Feature<FC> {
    /** The feature that places nothing of its own. */
    public static final Feature<NoneFeatureConfiguration> f_65759_ = new Feature<>();
}
