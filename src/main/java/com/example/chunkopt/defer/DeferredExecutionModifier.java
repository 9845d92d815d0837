/*
 * Acts as a gate in a placed feature's modifier chain, turning one origin into zero or more
 * positions according to BudgetManager. It keys its work by configured feature and chunk, and asks
 * RetryTracker for positions ready at the current tick. It then either lets the origin through
 * alongside any allowed retries or hands the origin to RetryTracker. DeferredBiomeModifier inserts
 * it and detects it through its registered type.
 */
package com.example.chunkopt.defer;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.util.BudgetManager;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Placement modifier that defers new placements to the retry tracker while the budget is exhausted.
 */
public class DeferredExecutionModifier extends PlacementModifier {

    private static final Logger LOGGER = LogUtils.getLogger();
    private final Holder<ConfiguredFeature<?, ?>> configuredHolder;

    public DeferredExecutionModifier(Holder<ConfiguredFeature<?, ?>> configuredHolder) {
        this.configuredHolder = configuredHolder;
    }

    @Override
    public Stream<BlockPos> m_213676_(PlacementContext ctx, RandomSource random, BlockPos origin) {
        ChunkPos chunkPos = new ChunkPos(origin);

        Optional<ResourceLocation> featureKeyOpt = configuredHolder.m_203543_()
                .map(ResourceKey::m_135782_);
        // A feature without a key cannot be tracked in RetryTracker, so the origin passes straight
        // through with no budget check.
        if (featureKeyOpt.isEmpty()) return Stream.of(origin);

        ResourceLocation featureKey = featureKeyOpt.get();
        // The tick is narrowed to int for RetryTracker; it is read with m_46467_ from the level
        // reached through the context.
        int currentTick = (int) ctx.m_191831_().m_6018_().m_46467_();

        // Always check for retries first
        List<BlockPos> retries = RetryTracker.getReady(chunkPos, featureKey, currentTick);

        // Retry gating
        boolean allowRetry = BudgetManager.hasCapacityForRetry();
        boolean allowNew = BudgetManager.hasCapacityForNew();

        // There are four outcomes. With both retry and new capacity, the stream is the retries
        // followed by the origin. With only new capacity, it is the origin alone. With only retry
        // capacity, it is the ready retries, and the origin is recorded as skipped. With neither,
        // it is empty, and the origin is still recorded.
        Stream<BlockPos> retryStream = allowRetry ? retries.stream() : Stream.empty();
        // For new placements: always defer if budget exhausted, else allow
        if (!allowNew) {
            // Recorded under the same chunk and feature key that getReady is queried with, along
            // with the current tick.
            RetryTracker.addSkipped(chunkPos, featureKey, origin, currentTick);
            if (ChunkOptConfig.SERVER.diagnostics.get())
                LOGGER.debug("[ChunkOpt] Budget exhausted; deferring {} in chunk {}", featureKey, chunkPos);
            return retryStream;
        }
        // Allow new placement
        if (ChunkOptConfig.SERVER.diagnostics.get())
            LOGGER.debug("[ChunkOpt] Budget allow: {} at {}", featureKey, origin);
        return allowRetry
                ? Stream.concat(retryStream, Stream.of(origin))
                : Stream.of(origin);
    }

    @Override
    public PlacementModifierType<?> m_183327_() {
        // DeferredBiomeModifier compares against this registered type to avoid wrapping a feature
        // twice.
        return DeferredPlacementTypes.DEFERRED_EXECUTION.get();
    }

    public static final class DeferredPlacementTypes {
        // Data names the configured feature, whose key the deferral is tracked under.
        private static final Codec<DeferredExecutionModifier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ConfiguredFeature.f_65374_.fieldOf("feature").forGetter(modifier -> modifier.configuredHolder)
        ).apply(instance, DeferredExecutionModifier::new));
        /**
         * The type is registered as deferred_execution in the chunkopt namespace, and its supplier
         * yields a type whose codec is CODEC.
         */
        public static final DeferredRegister<PlacementModifierType<?>> REGISTER =
                DeferredRegister.create(Registries.f_256843_, "chunkopt");
        public static final RegistryObject<PlacementModifierType<DeferredExecutionModifier>> DEFERRED_EXECUTION =
                REGISTER.register("deferred_execution", () -> () -> CODEC);
    }
}
