package com.example.chunkopt.defer;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.util.BudgetManager;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.slf4j.Logger;

/**
 * Representa uma tarefa de decoração vanilla que executa features após a geração.
 */
public class VanillaDecorTask implements Runnable {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final PlacedFeature feature;
    private final ChunkPos targetChunk;

    public VanillaDecorTask(PlacedFeature feature, ChunkPos pos) {
        this.feature = feature;
        this.targetChunk = pos;
    }

    @Override
    public void run() {
    // Sem efeito; o trabalho é feito em execute(ServerLevel)
    }

    /**
     * Executa decoração da feature após a geração do bloco base.
     */
    public void execute(ServerLevel level) {
        try {
            // Check budget before executing
            if (!BudgetManager.hasCapacityForNew()) {
                // The diagnostics flag is read from config on each call, not from the cached flag
                // in LazyDecorator.
                if (ChunkOptConfig.SERVER.diagnostics.get()) {
                    LOGGER.debug("[ChunkOpt] Skipped VanillaDecorTask for chunk ({}, {}) due to budget exhaustion.", targetChunk.f_45578_, targetChunk.f_45579_);
                }
                return;
            }

            // Calcula uma origem aproximada na superfície do chunk alvo
            var origin = new BlockPos(
                targetChunk.m_151390_(),
                level.m_6924_(Heightmap.Types.WORLD_SURFACE, targetChunk.m_151390_(), targetChunk.m_151393_()),
                targetChunk.m_151393_()
            );

            // Obtém a ConfiguredFeature a partir da PlacedFeature
            var configured = feature.f_191775_().m_203334_();

            // Executa placement/decoração via ConfiguredFeature
            var generator = level.m_7726_().m_8481_();
            configured.m_224953_(level, generator, level.m_213780_(), origin);
            if (ChunkOptConfig.SERVER.diagnostics.get()) {
                LOGGER.debug("[ChunkOpt] VanillaDecorTask executed for feature {} at chunk ({}, {})",
                    feature.f_191775_().m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown"),
                    targetChunk.f_45578_, targetChunk.f_45579_);
            }
        } catch (Exception e) {
            LOGGER.error("[ChunkOpt] Error executing VanillaDecorTask for chunk ({}, {}): {}",
                targetChunk.f_45578_, targetChunk.f_45579_, e.toString());
        }
    }
}
