// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Only two registry keys are defined here, while Minecraft's class has many more.
 */
public final class Registries {
    /** Placed features. */
    public static final ResourceKey<Registry<PlacedFeature>> f_256988_ =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/placed_feature"));
    /** Placement modifier types. */
    public static final ResourceKey<Registry<PlacementModifierType<?>>> f_256843_ =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/placement_modifier_type"));

    private Registries() {}
}
