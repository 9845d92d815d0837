/*
 * Mod entry point that wires everything up at load time and drives the server lifecycle. The
 * constructor registers the server config, the deferred registers on the mod event bus, the
 * feature hook and the TPS monitor, then subscribes this instance to the Forge bus. Server start
 * builds the shared executor, server stop shuts it down, and the start of each tick refills the
 * placement budget.
 */
package com.example.chunkopt.util;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.defer.DeferredBiomeModifier;
import com.example.chunkopt.defer.DeferredExecutionModifier;
import com.example.chunkopt.defer.FeatureRegistryHook;
import com.example.chunkopt.defer.ModBiomeModifiers;
import com.example.chunkopt.gen.ChunkGenExecutor;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("chunkopt")
public class ChunkOptMod {
    public static ChunkGenExecutor EXECUTOR;
    private static final Logger LOGGER = LogUtils.getLogger();

    public ChunkOptMod() {
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.SERVER,
            ChunkOptConfig.SERVER_SPEC
        );
        DeferredBiomeModifier.BIOME_MODIFIER_SERIALIZERS
            .register(FMLJavaModLoadingContext.get().getModEventBus());
        ModBiomeModifiers.BIOME_MODIFIER_SERIALIZERS
            .register(FMLJavaModLoadingContext.get().getModEventBus());
        DeferredExecutionModifier.DeferredPlacementTypes.REGISTER
            .register(FMLJavaModLoadingContext.get().getModEventBus());
        FeatureRegistryHook.init();
        // No reference is kept, because the constructor subscribes the new instance to the Forge
        // event bus, and that subscription keeps its tick handler running.
        new TpsMonitor();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The configured thread count is clamped to at least 1.
        int threads = Math.max(1, ChunkOptConfig.SERVER.maxThreads.get());
        // EXECUTOR stays null until the first server start and is replaced on each later start.
        EXECUTOR = new ChunkGenExecutor(threads);
        LOGGER.info("[ChunkOpt] Executor initialized with {} threads.", threads);
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Skipped if the server never started or the executor is already shut down. Errors are
        // logged rather than rethrown, so server shutdown continues.
        if (EXECUTOR != null && !EXECUTOR.isShutdown()) {
            LOGGER.info("[ChunkOpt] Shutting down executor...");
            try {
                EXECUTOR.shutdown();
            } catch (Throwable t) {
                LOGGER.error("[ChunkOpt] Executor shutdown error: {}", t.toString());
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Refilling at START uses the TPS average that TpsMonitor updated at the end of the
        // previous tick. If the reset fails, the leftover budget from the previous tick stays in
        // place.
        if (event.phase == TickEvent.Phase.START) {
            try {
                BudgetManager.resetTickBudget();
            } catch (Throwable t) {
                LOGGER.warn("[ChunkOpt] Budget reset failed: {}", t.toString());
            }
        }
    }
}
