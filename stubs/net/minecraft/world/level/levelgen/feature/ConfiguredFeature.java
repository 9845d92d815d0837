// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A feature with its configuration. */
public class ConfiguredFeature<FC, F extends Feature<FC>> {
    /** The configured features that the server has registered, by id. */
    public static final Map<ResourceLocation, Holder<ConfiguredFeature<?, ?>>> REGISTERED = new ConcurrentHashMap<>();
    /** Reads a registered configured feature's id as its holder. */
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> f_65374_ = json -> {
        ResourceLocation id = ResourceLocation.f_135803_.decode(json);
        Holder<ConfiguredFeature<?, ?>> holder = REGISTERED.get(id);
        if (holder == null) throw new IllegalArgumentException("Unknown configured feature: " + id);
        return holder;
    };

    private final F feature;
    private final FC config;

    public ConfiguredFeature(F feature, FC config) {
        this.feature = feature;
        this.config = config;
    }

    /** Places it at the position: the stand-in world has no blocks, so the level records the placement. */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        level.m_6018_().placements.add(new ServerLevel.Placement(this, pos));
        return true;
    }
}
