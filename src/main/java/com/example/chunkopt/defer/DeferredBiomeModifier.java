/*
 * Rewrites biome decoration lists so that selected placed features carry a
 * DeferredExecutionModifier at the head of their modifier chain. During the ADD phase, modify
 * walks every decoration step and looks up each placed feature's key. It asks shouldWrap whether
 * the targets, namespaces and prefixes lists select that key, and swaps each match for a rebuilt
 * PlacedFeature. The record is decoded from data by CODEC, which is also registered as the
 * serializer named deferred.
 */
package com.example.chunkopt.defer;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraftforge.common.world.BiomeGenerationSettingsBuilder;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Biome modifier that injects DeferredExecutionModifier wrappers into biome generation settings.
 *
 * Targeting modes (any are optional; combine for flexibility):
 *  - targets: explicit list of PlacedFeature ids
 *  - namespaces: list of namespaces (e.g., "terralith"). If provided, you can optionally filter by prefixes
 *  - prefixes: path prefixes to use with namespaces (e.g., "tree_"). If omitted with namespaces, wraps all PlacedFeatures in that namespace.
 */
public record DeferredBiomeModifier(
        List<ResourceLocation> targets,
        List<String> namespaces,
        List<String> prefixes
) implements BiomeModifier {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every field is optional and defaults to an empty list, so a definition with none of them
     * selects nothing and leaves biomes unchanged.
     */
    public static final Codec<DeferredBiomeModifier> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    ResourceLocation.f_135803_.listOf().optionalFieldOf("targets", List.of()).forGetter(DeferredBiomeModifier::targets),
                    Codec.STRING.listOf().optionalFieldOf("namespaces", List.of()).forGetter(DeferredBiomeModifier::namespaces),
                    Codec.STRING.listOf().optionalFieldOf("prefixes", List.of()).forGetter(DeferredBiomeModifier::prefixes)
            ).apply(instance, DeferredBiomeModifier::new)
    );

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Every other phase returns at once, so features are rewritten in a single phase.
        if (phase != Phase.ADD) return;

        BiomeGenerationSettingsBuilder genSettings = builder.getGenerationSettings();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            List<Holder<PlacedFeature>> features = genSettings.getFeatures(step);
            // An indexed loop is used because matches are replaced in place with features.set
            // while walking the list.
            for (int i = 0; i < features.size(); i++) {
                Holder<PlacedFeature> holder = features.get(i);
                Optional<ResourceKey<PlacedFeature>> keyOpt = holder.m_203543_();
                // Holders with no resource key cannot be matched by id, so they are left as they
                // are.
                if (keyOpt.isEmpty()) continue;
                ResourceLocation key = keyOpt.get().m_135782_();

                if (!shouldWrap(key)) continue;

                PlacedFeature placed = holder.m_203334_();
                Holder<ConfiguredFeature<?, ?>> configuredHolder = placed.f_191775_();
                List<PlacementModifier> modifiers = placed.f_191776_();

                // Avoid double-wrap
                boolean alreadyWrapped = modifiers.stream()
                        .anyMatch(m -> m instanceof DeferredExecutionModifier dem && dem.m_183327_() == DeferredExecutionModifier.DeferredPlacementTypes.DEFERRED_EXECUTION.get());
                if (alreadyWrapped) continue;

                // Builds a new list rather than editing the existing one: the deferral goes first,
                // then every original modifier in its original order, and the rebuilt
                // PlacedFeature keeps the same configured feature.
                List<PlacementModifier> newModifiers = new ArrayList<>(modifiers.size() + 1);
                newModifiers.add(new DeferredExecutionModifier(configuredHolder));
                newModifiers.addAll(modifiers);

                PlacedFeature wrapped = new PlacedFeature(configuredHolder, newModifiers);
                features.set(i, Holder.m_205709_(wrapped));
                if (LOGGER.isDebugEnabled()) LOGGER.debug("[ChunkOpt] Deferred feature injected: {}", key);
            }
        }
    }

    private boolean shouldWrap(ResourceLocation key) {
        // An explicit target matches regardless of the other two lists.
        if (!targets.isEmpty() && targets.contains(key)) return true;

        // Prefixes only narrow a namespace match. With namespaces empty, prefixes alone select
        // nothing; with namespaces ["a"] and prefixes empty, every key whose m_135827_ is "a" is
        // wrapped.
        if (!namespaces.isEmpty() && namespaces.contains(key.m_135827_())) {
            if (prefixes.isEmpty()) return true;
            String path = key.m_135815_();
            for (String p : prefixes) {
                // The first matching prefix wins, and the test is a plain startsWith on m_135815_
                // of the key.
                if (path.startsWith(p)) return true;
            }
        }
        return false;
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        return CODEC;
    }

    // Registry for the serializer
    public static final DeferredRegister<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "chunkopt");

    /**
     * Registers the same CODEC instance that codec() returns, under the id deferred in the
     * chunkopt namespace.
     */
    public static final RegistryObject<Codec<? extends BiomeModifier>> DEFERRED =
            BIOME_MODIFIER_SERIALIZERS.register("deferred", () -> CODEC);
}
