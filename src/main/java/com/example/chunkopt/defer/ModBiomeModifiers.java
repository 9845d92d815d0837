/*
 * Registers a biome-modifier serializer named "deferred" under the "chunkopt" namespace, whose
 * supplier returns DeferredBiomeModifier.CODEC. A DeferredRegister runs that supplier only when
 * registration is processed, so the debug line marks that moment rather than class loading.
 */
package com.example.chunkopt.defer;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Registers our deferred BiomeModifier codec.
 */
public final class ModBiomeModifiers {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    public static final DeferredRegister<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
        DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "chunkopt");

    /**
     * The value is available only after registration has run, so DEFERRED must not be read during
     * static setup.
     */
    public static final RegistryObject<Codec<DeferredBiomeModifier>> DEFERRED =
        BIOME_MODIFIER_SERIALIZERS.register("deferred", () -> {
            LOGGER.debug("[ChunkOpt] Registering DeferredBiomeModifier codec.");
            return DeferredBiomeModifier.CODEC;
        });

    private ModBiomeModifiers() {}
}
