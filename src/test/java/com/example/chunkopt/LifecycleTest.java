/*
 * Follows the mod through one server's life in a fixed order: start, registration, config loading,
 * then stop. Stop shuts the executor down, so it must run last. The config sets maxStressRadius 2,
 * maxThreads 3 and maxBudget 0, and the tests expect 0 to be replaced by 100.
 */
package com.example.chunkopt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.defer.DeferredBiomeModifier;
import com.example.chunkopt.defer.DeferredExecutionModifier;
import com.example.chunkopt.defer.LazyDecorator;
import com.example.chunkopt.gen.ChunkGenScheduler;
import com.example.chunkopt.util.ChunkOptMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleTest {
    @TempDir
    static Path world;
    static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        // left over from before the start, which must clear them
        ChunkGenScheduler.incrementFailed();
        LazyDecorator.enqueueTask(() -> {});
        test = new TestServer(world, "[Performance]\nmaxStressRadius = 2\nmaxThreads = 3\n[Budget]\nmaxBudget = 0\n");
    }

    @Test
    @Order(1)
    void startCreatesTheExecutorAndClearsTheCountersAndQueue() {
        // The pool size follows maxThreads from the config.
        assertEquals(3, ChunkOptMod.EXECUTOR.getMaxPoolSize());
        assertEquals(0, ChunkGenScheduler.getFailedPlans());
        assertEquals(0, LazyDecorator.getQueueSize());
    }

    @Test
    @Order(2)
    void loadingRegistersTheModifierCodecsAndTheServerConfig() {
        RegistryAccess registries = test.server.m_206579_();
        // The biome modifier serializer and the placement type must each be the very object the
        // mod holds, registered under the chunkopt namespace.
        assertSame(DeferredBiomeModifier.CODEC, registries.m_175515_(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS)
                .get(new ResourceLocation("chunkopt:deferred")));
        assertSame(DeferredExecutionModifier.DeferredPlacementTypes.DEFERRED_EXECUTION.get(),
                registries.m_175515_(Registries.f_256843_).get(new ResourceLocation("chunkopt:deferred_execution")));
        assertTrue(ModLoadingContext.get().configs.stream()
                .anyMatch(c -> c.getSpec() == ChunkOptConfig.SERVER_SPEC && c.getType() == ModConfig.Type.SERVER));
    }

    @Test
    @Order(3)
    void configValuesReachTheCodeAndOutOfRangeOnesFallBack() throws Exception {
        // The command's echo shows radius 9 cut down to maxStressRadius 2.
        assertTrue(test.type("chunkopt stress 9 4 grid", 1).get(0).contains("radius=2,"));
        // maxBudget 0 is out of range, so the value read and the file on disk both show 100.
        assertEquals(100, ChunkOptConfig.SERVER.maxBudget.get());
        assertTrue(Files.readString(world.resolve("serverconfig/chunkopt-server.toml")).contains("maxBudget = 100"));
    }

    @Test
    @Order(4)
    void stopShutsTheExecutorDownAndLaterPlansFail() {
        // After stop, a plan request finds the executor shut down and is counted as failed instead
        // of running. Counters are reset first so the count is exactly 1.
        test.server.stop();
        assertTrue(ChunkOptMod.EXECUTOR.isShutdown());
        ChunkGenScheduler.resetCounters();
        ChunkGenScheduler.requestPlan(test.server.overworld(), new ChunkPos(0, 0));
        assertEquals(1, ChunkGenScheduler.getFailedPlans());
    }
}
