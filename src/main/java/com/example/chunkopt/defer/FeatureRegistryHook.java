/*
 * Counts and logs the placed features that match a name-based defer filter, without changing them.
 * init registers an instance on the Forge bus. When the server is about to start with diagnostics
 * enabled, the handler walks every entry of the placed-feature registry, debug-logs each matching
 * key and logs the total at info level.
 */
package com.example.chunkopt.defer;

import com.example.chunkopt.config.ChunkOptConfig;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Scans the placed-feature registry at server start and logs the features matching the defer filter (scan/log only).
 */
public class FeatureRegistryHook {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void init() {
        // An instance is registered because the handler is an instance method.
        MinecraftForge.EVENT_BUS.register(new FeatureRegistryHook());
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Only log targeted features when diagnostics are enabled
        if (!ChunkOptConfig.SERVER.diagnostics.get()) return;

        MinecraftServer server = event.getServer();
        Registry<PlacedFeature> placedRegistry = server.m_206579_()
                .m_175515_(Registries.f_256988_);

        int targeted = 0;
        for (Map.Entry<ResourceKey<PlacedFeature>, PlacedFeature> entry : placedRegistry.m_6579_()) {
            ResourceLocation key = entry.getKey().m_135782_();

            if (!shouldDefer(key)) continue;

            targeted++;
            LOGGER.debug("[ChunkOpt] Would defer feature: {}", key);
            // NOTE: Injection is handled by DeferredBiomeModifier; this is just scanning/logging.
        }
        LOGGER.info("[ChunkOpt] Registry scan complete. Targeted features={}", targeted);
    }

    /**
     * Uses plain substring tests on m_135815_ of the key and does not read the targets, namespaces
     * or prefixes lists that DeferredBiomeModifier uses. For example, a path such as forest_rock
     * matches, because forest contains ore.
     */
    private boolean shouldDefer(ResourceLocation key) {
        String path = key.m_135815_();
        return path.contains("tree") || path.contains("ore") || path.contains("structure");
    }
}
