/*
 * Checks deferred feature placement against one server started once for the class. The datapack
 * biome modifiers written in start wrap plains features with DeferredExecutionModifier. Wrapped
 * placements spend the BudgetManager budget and go to RetryTracker once it is spent, and retries
 * come back on a doubling backoff. Logger output is captured in LOG by redirecting System.err, so
 * tests can assert on diagnostics and deferral messages. All tests share the server, its level and
 * the static budget, retry and cost state, so several of them clear RetryTracker and
 * level.placements and tick once to refill the budget before asserting.
 */
package com.example.chunkopt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.chunkopt.defer.DeferredBiomeModifier;
import com.example.chunkopt.defer.DeferredExecutionModifier;
import com.example.chunkopt.defer.RetryTracker;
import com.example.chunkopt.defer.VanillaDecorTask;
import com.example.chunkopt.util.BudgetManager;
import com.example.chunkopt.util.FeatureCostManager;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiomeModifierTest {
    /**
     * Holds everything written to System.err from start on. Tests search it as one string, so
     * lines logged at startup or by earlier tests stay visible.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    @TempDir
    static Path world;
    static TestServer test;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // The debug level and the redirect are both set before the server starts, so messages
        // logged during startup reach LOG too, such as the diagnostics scan and the name of the
        // broken modifier file.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
        System.setErr(new PrintStream(LOG, true));
        Path modifiers = Files.createDirectories(world.resolve("datapacks/pack/data/test/forge/biome_modifier"));
        // Here namespaces is a single string rather than a list. The test expects this file's name
        // in the log and expects no feature to be wrapped by it.
        Files.writeString(modifiers.resolve("a_broken.json"), "{\"type\": \"chunkopt:deferred\", \"namespaces\": \"minecraft\"}");
        // Wraps minecraft features whose names start with either prefix. On plains these are
        // trees_plains and flower_plains.
        Files.writeString(modifiers.resolve("trees.json"),
                "{\"type\": \"chunkopt:deferred\", \"namespaces\": [\"minecraft\"], \"prefixes\": [\"trees_\", \"flower_\"]}");
        // diagnostics = true makes startup log the scan that a later test checks, and
        // adaptiveBudget = false keeps the budget fixed. A new placement costs all 5 units of
        // maxBudget, so exactly one fits in a tick. A retry costs 0, so a deferred feature can
        // still come out after the budget is spent.
        test = new TestServer(world, "[Performance]\ndiagnostics = true\nadaptiveBudget = false\n"
                + "[Budget]\nmaxBudget = 5\nnewPlacementCost = 5\nretryPlacementCost = 0\n");
        level = test.server.overworld();
    }

    @Test
    void theModifierWrapsTheFeaturesItNamesOnce() {
        assertTrue(LOG.toString().contains("a_broken.json"));
        // The order follows wrapped(), which walks the decoration steps in order.
        assertEquals(List.of("minecraft:trees_plains", "minecraft:flower_plains"), wrapped());

        // trees repeats a match that trees.json already made, iron names one feature by id, and
        // the third modifier matches a namespace plains does not use. Only ore_iron_upper is
        // expected to be added, ahead of the others because its decoration step comes first.
        DeferredBiomeModifier trees = new DeferredBiomeModifier(List.of(), List.of("minecraft"), List.of("trees_"));
        DeferredBiomeModifier iron = new DeferredBiomeModifier(List.of(new ResourceLocation("minecraft:ore_iron_upper")), List.of(), List.of());
        test.server.applyBiomeModifiers(List.of(trees, iron, new DeferredBiomeModifier(List.of(), List.of("other"), List.of())));
        assertEquals(List.of("minecraft:ore_iron_upper", "minecraft:trees_plains", "minecraft:flower_plains"), wrapped());

        // A namespace with no prefixes matches every feature in it, so all five plains features
        // end up wrapped, each still only once. Tests that run after this one see every feature
        // wrapped.
        test.server.applyBiomeModifiers(List.of(new DeferredBiomeModifier(List.of(), List.of("minecraft"), List.of())));
        assertEquals(5, wrapped().size());
    }

    @Test
    void wrappedPlacementsSpendTheBudgetAndAreDeferredWhenItIsSpent() {
        test.ticks(30);
        // Retries and placements left by other tests would otherwise show up in the assertions
        // below.
        RetryTracker.clearAll();
        level.placements.clear();
        // the first two wrapped features in decoration order: trees and flowers, or ores once all are wrapped
        ServerLevel.Placement first = new ServerLevel.Placement(configured(wrapped().get(0)), new BlockPos(0, -64, 0));
        ServerLevel.Placement second = new ServerLevel.Placement(configured(wrapped().get(1)), new BlockPos(0, -64, 0));
        // A fresh tick refills the budget to 5, which the first new placement at cost 5 spends
        // completely.
        test.ticks(1);
        level.decorate(level.m_7726_().m_7131_(0, 0));
        // 5 − 5 = 0 units are left, so the second wrapped feature goes to RetryTracker instead of
        // being placed.
        assertEquals(0, BudgetManager.getRemainingBudget());
        assertTrue(level.placements.contains(first));
        assertFalse(level.placements.contains(second));
        assertTrue(RetryTracker.hasRetries());

        // placed again in the same tick, the deferred one comes out while the spent budget defers the other
        level.placements.clear();
        level.decorate(level.m_7726_().m_7131_(0, 0));
        assertTrue(level.placements.contains(second));
        assertFalse(level.placements.contains(first));
        assertTrue(LOG.toString().contains("Budget exhausted; deferring " + wrapped().get(0) + " in chunk [0, 0]"));
    }

    @Test
    void aModifierReadFromDataDefersTheFeatureItNames() {
        // Decodes the modifier from JSON through the codec of the registered placement type, the
        // same route a datapack takes.
        PlacementModifier modifier = DeferredExecutionModifier.DeferredPlacementTypes.DEFERRED_EXECUTION.get().codec()
                .decode(JsonParser.parseString("{\"feature\": \"minecraft:trees_plains\"}"));
        test.ticks(30);
        RetryTracker.clearAll();
        BlockPos origin = new BlockPos(40, -64, 40);
        // Ticks just before the two calls so that both of them run on the same budget of 5.
        test.ticks(1);
        // The first call spends the budget and yields its origin unchanged. The second call, in
        // the same tick, yields nothing and leaves a retry behind.
        assertEquals(List.of(origin), modifier.m_213676_(new PlacementContext(level), level.f_46441_, origin).toList());
        assertEquals(List.of(), modifier.m_213676_(new PlacementContext(level), level.f_46441_, origin).toList());
        assertTrue(RetryTracker.hasRetries());
    }

    @Test
    void aDeferredPositionComesOutAgainAfterItsBackoff() {
        ChunkPos chunk = new ChunkPos(9, 9);
        ResourceLocation feature = new ResourceLocation("test:backoff");
        // Registered at tick 0, then polled once per tick from 0 to 200.
        RetryTracker.addSkipped(chunk, feature, new BlockPos(144, 70, 144), 0);
        List<Integer> readyAt = new ArrayList<>();
        for (int tick = 0; tick <= 200; tick++) {
            if (!RetryTracker.getReady(chunk, feature, tick).isEmpty()) readyAt.add(tick);
        }
        // Gaps double from 2 up to 64 and then stay at 64: 0, +2=2, +4=6, +8=14, +16=30, +32=62,
        // +64=126, +64=190. Each poll that returns the position sets the next wait.
        assertEquals(List.of(0, 2, 6, 14, 30, 62, 126, 190), readyAt);
    }

    @Test
    void diagnosticsLogTheRegistryScanOfTreesOresAndStructures() {
        // Relies on the scan logged while start ran.
        String log = LOG.toString();
        assertTrue(log.contains("Would defer feature: minecraft:trees_plains"));
        assertTrue(log.contains("Would defer feature: minecraft:ore_coal_upper"));
        assertFalse(log.contains("Would defer feature: minecraft:flower_plains"));
        // Three features are targeted in all. flower_plains is wrapped by trees.json but is not
        // among the features the scan lists.
        assertTrue(log.contains("Targeted features=3"));
    }

    @Test
    void vanillaDecorTaskPlacesAtTheChunkMiddleWhileTheBudgetAllows() {
        test.ticks(30);
        level.placements.clear();
        // The middle of chunk (1, 2) is x = 1·16 + 8 = 24 and z = 2·16 + 8 = 40; the expected y is
        // 64.
        VanillaDecorTask task = new VanillaDecorTask(placed("ore_coal_upper"), new ChunkPos(1, 2));
        test.ticks(1);
        // This second call in the same tick finds the budget of 5 spent, so only one placement is
        // expected.
        task.execute(level);
        task.execute(level);
        assertEquals(List.of(new ServerLevel.Placement(configured("ore_coal_upper"), new BlockPos(24, 64, 40))), level.placements);
    }

    @Test
    void featureCostsDefaultToFourAndAreClampedToOne() {
        ResourceLocation tree = new ResourceLocation("minecraft:trees_plains");
        // A cost below one is raised to one. clear() drops all set costs, so the default of four
        // applies again.
        FeatureCostManager.setCost(tree, 0);
        assertEquals(1, FeatureCostManager.getCost(tree));
        FeatureCostManager.clear();
        assertEquals(4, FeatureCostManager.getCost(tree));
    }

    /**
     * Lists the plains features that carry a DeferredExecutionModifier, in decoration-step order,
     * and fails the test if any feature carries more than one.
     */
    private static List<String> wrapped() {
        List<String> names = new ArrayList<>();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            for (Holder<PlacedFeature> holder : test.server.plains.m_203334_().features(step)) {
                long wrappers = holder.m_203334_().f_191776_().stream().filter(m -> m instanceof DeferredExecutionModifier).count();
                assertTrue(wrappers <= 1);
                if (wrappers == 1) names.add(holder.m_203334_().f_191775_().m_203543_().get().m_135782_().toString());
            }
        }
        return names;
    }

    private static PlacedFeature placed(String name) {
        Registry<PlacedFeature> registry = test.server.m_206579_().m_175515_(Registries.f_256988_);
        // Dropping the minecraft: prefix lets callers pass the bare name or the prefixed one;
        // ResourceLocation then gives the minecraft namespace.
        return registry.get(new ResourceLocation(name.replace("minecraft:", "")));
    }

    private static ConfiguredFeature<?, ?> configured(String name) {
        // Gives the configured feature that the expected ServerLevel.Placement records are built
        // from.
        return placed(name).f_191775_().m_203334_();
    }
}
