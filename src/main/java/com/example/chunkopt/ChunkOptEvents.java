/*
 * Clears ChunkOpt's shared runtime state at the edges of the server lifecycle. On start it zeroes
 * the ChunkGenScheduler counters and empties the LazyDecorator queue, and on stop it empties the
 * queue again. The class is annotated as a Forge event subscriber, so both static handlers are
 * registered without creating an instance.
 */
package com.example.chunkopt;

import com.example.chunkopt.defer.LazyDecorator;
import com.example.chunkopt.gen.ChunkGenScheduler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Forge event hooks that reset scheduler counters and clear the deferred queue on server start and stop.
 */
@Mod.EventBusSubscriber(modid = "chunkopt")
public class ChunkOptEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Any Throwable, including errors, is caught and logged as a warning, so a failed reset
        // does not propagate out of the server event.
        try {
            ChunkGenScheduler.resetCounters();
            LazyDecorator.clearQueue();
            LOGGER.info("[ChunkOpt] Server starting: counters reset and deferred queue cleared.");
        } catch (Throwable t) {
            LOGGER.warn("[ChunkOpt] Startup reset failed: {}", t.toString());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        try {
            LazyDecorator.clearQueue();
            LOGGER.info("[ChunkOpt] Server stopping: deferred queue flushed.");
        } catch (Throwable t) {
            LOGGER.warn("[ChunkOpt] Shutdown flush failed: {}", t.toString());
        }
    }
}
