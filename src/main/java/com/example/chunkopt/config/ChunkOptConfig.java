/*
 * Declares the mod's server configuration through Forge's config spec builder. The static
 * initializer runs ServerConfig's constructor against one builder and keeps both the resulting
 * spec and the ServerConfig that holds the typed value handles. Other code reads settings through
 * SERVER's fields with get(), and each field pairs a default with an allowed range.
 */
package com.example.chunkopt.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class ChunkOptConfig {

    public static final ForgeConfigSpec SERVER_SPEC;
    public static final ServerConfig SERVER;

    static {
        final Pair<ServerConfig, ForgeConfigSpec> specPair =
                new ForgeConfigSpec.Builder().configure(ServerConfig::new);
        SERVER_SPEC = specPair.getRight();
        SERVER = specPair.getLeft();
    }

    /**
     * Each field is assigned exactly once in the constructor, and the builder files each key under
     * whichever section is pushed at that moment.
     */
    public static class ServerConfig {
        // Performance options
        public final ForgeConfigSpec.IntValue maxThreads;
        public final ForgeConfigSpec.IntValue maxTasksPerTick;
        public final ForgeConfigSpec.IntValue maxQueuedPlans;
        public final ForgeConfigSpec.BooleanValue adaptiveBudget;
        public final ForgeConfigSpec.DoubleValue tpsTarget;
        public final ForgeConfigSpec.DoubleValue tpsLow;
        public final ForgeConfigSpec.IntValue maxStressRadius;
        public final ForgeConfigSpec.BooleanValue diagnostics;

        // Budget options
        public final ForgeConfigSpec.IntValue maxBudget;
        public final ForgeConfigSpec.IntValue newPlacementCost;
        public final ForgeConfigSpec.IntValue retryPlacementCost;

        ServerConfig(ForgeConfigSpec.Builder builder) {

            // Performance
            builder.push("Performance");

            // Also serves as the upper clamp for the stress command's radius.
            maxStressRadius = builder
                    .comment("Maximum allowed radius for stress tests (in chunks)")
                    .defineInRange("maxStressRadius", 15, 1, 64);

            // tpsTarget and tpsLow are ranged independently, and the status colour logic tests
            // tpsLow first, then tpsTarget.
            tpsTarget = builder
                    .comment("Target TPS (usually 20.0)")
                    .defineInRange("tpsTarget", 20.0, 1.0, 20.0);

            tpsLow = builder
                    .comment("Low TPS threshold to reduce budget")
                    .defineInRange("tpsLow", 18.0, 1.0, 20.0);

            // The default leaves two processors free but never drops below 2: an 8-core machine
            // gets 6 and a 3-core machine gets 2.
            maxThreads = builder
                    .comment("Maximum worker threads for async chunk generation")
                    .defineInRange("maxThreads", Math.max(2, Runtime.getRuntime().availableProcessors() - 2), 1, 64);

            maxTasksPerTick = builder
                    .comment("Maximum deferred decoration tasks per tick")
                    .defineInRange("maxTasksPerTick", 64, 1, 1024);

            // Also caps the count argument of the stress command.
            maxQueuedPlans = builder
                    .comment("Maximum queued chunk generation plans")
                    .defineInRange("maxQueuedPlans", 1024, 64, 8192);

            adaptiveBudget = builder
                    .comment("Enable adaptive tick budget based on server TPS")
                    .define("adaptiveBudget", true);

            diagnostics = builder
                    .comment("Enable verbose diagnostics and debug logs")
                    .define("diagnostics", false);

            // This pop must pair with the Performance push, so the Budget keys land in their own
            // section rather than nested under Performance.
            builder.pop();

            // Budget
            builder.push("Budget");

            maxBudget = builder
                    .comment("Maximum budget units available per tick for feature placement")
                    .defineInRange("maxBudget", 100, 1, 10000);

            newPlacementCost = builder
                    .comment("Cost in budget units per new feature placement")
                    .defineInRange("newPlacementCost", 5, 1, 1000);

            // Unlike newPlacementCost, this one accepts 0 as its minimum.
            retryPlacementCost = builder
                    .comment("Cost in budget units per retry placement (0 = always allow)")
                    .defineInRange("retryPlacementCost", 1, 0, 1000);

            builder.pop();
        }
    }
}
