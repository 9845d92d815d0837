// Stand-in for Forge 47, written from this mod's calls.
package net.minecraftforge.common.world;

import net.minecraft.world.level.biome.Biome;

public final class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {}

    public static final class BiomeInfo {
        private BiomeInfo() {}

        /** Changes the biome in place. */
        public static final class Builder {
            private final Biome biome;

            public Builder(Biome biome) {
                this.biome = biome;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() {
                return new BiomeGenerationSettingsBuilder(biome);
            }
        }
    }
}
