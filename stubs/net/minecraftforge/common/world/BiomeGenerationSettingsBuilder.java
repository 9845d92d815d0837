// Stand-in for Forge 47, written from this mod's calls.
package net.minecraftforge.common.world;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettingsBuilder {
    private final Biome biome;

    public BiomeGenerationSettingsBuilder(Biome biome) {
        this.biome = biome;
    }

    /** The step's mutable feature list. */
    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return biome.features(step);
    }
}
