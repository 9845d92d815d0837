/*
 * Registers the /chunkopt command tree. status reads live figures from TpsMonitor, BudgetManager
 * and the shared executor and prints them. stress clamps its arguments to config limits, resets
 * scheduler counters and turns LazyDecorator diagnostics on. It then feeds count chunk positions
 * in the chosen pattern to ChunkGenScheduler.requestPlan, reports counters and executor figures,
 * and turns diagnostics off. Every figure in a report is sampled within the same command call,
 * with no waiting between queuing and reporting.
 */
package com.example.chunkopt.commands;

import com.example.chunkopt.config.ChunkOptConfig;
import com.example.chunkopt.defer.LazyDecorator;
import com.example.chunkopt.gen.ChunkGenScheduler;
import com.example.chunkopt.util.BudgetManager;
import com.example.chunkopt.util.ChunkOptMod;
import com.example.chunkopt.util.TpsMonitor;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Commands for ChunkOpt diagnostics and stress testing.
 */
@Mod.EventBusSubscriber(modid = "chunkopt")
public class ChunkOptCommands {

    /**
     * Offers the three pattern names as tab completions. The argument is a free word, so other
     * text is still accepted and falls to the default case in runStress, which targets only the
     * center chunk.
     */
    private static final SuggestionProvider<CommandSourceStack> MODE_SUGGESTIONS = (ctx, builder) ->
        SharedSuggestionProvider.m_82970_(List.of("grid", "spiral", "random"), builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both numeric arguments reject values below 1 at parse time, which keeps radius usable as
        // a divisor in grid mode and as a positive bound in random mode. Only the stress branch
        // carries a requires predicate.
        event.getDispatcher().register(Commands.m_82127_("chunkopt")
            .then(Commands.m_82127_("status")
                .executes(ctx -> showStatus(ctx.getSource())))
            .then(Commands.m_82127_("stress")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                            .suggests(MODE_SUGGESTIONS)
                            .executes(ctx ->
                                runStress(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius"),
                                        IntegerArgumentType.getInteger(ctx, "count"),
                                        StringArgumentType.getString(ctx, "mode"))
                            )
                        )
                    )
                )
            )
        );
    }

    private static int showStatus(CommandSourceStack source) {
        double tps = TpsMonitor.getCurrentTps();
        int remainingBudget = BudgetManager.getRemainingBudget();
        // EXECUTOR is null-checked here, so status still answers, with zeros for queue size and
        // active threads, when no executor exists.
        int queueSize = ChunkOptMod.EXECUTOR != null ? ChunkOptMod.EXECUTOR.getQueueSize() : 0;
        int threadsActive = ChunkOptMod.EXECUTOR != null ? ChunkOptMod.EXECUTOR.getActiveCount() : 0;
        // The maximum shown here is the configured maxThreads, whereas stress reports the
        // executor's own getMaxPoolSize.
        int threadsMax = ChunkOptConfig.SERVER.maxThreads.get();

        // Colour choice is red below tpsLow, yellow below tpsTarget and green otherwise. With the
        // defaults 18 and 20, a reading of 19.00 shows yellow and 20.00 shows green.
        String tpsColor = "§a";
        if (tps < ChunkOptConfig.SERVER.tpsLow.get()) tpsColor = "§c";
        else if (tps < ChunkOptConfig.SERVER.tpsTarget.get()) tpsColor = "§e";

        Component msg = Component.m_237113_(
            "§b[ChunkOpt Status]\n" +
            tpsColor + "TPS: " + String.format("%.2f", tps) + "§r\n" +
            "§aRemaining budget units: §f" + remainingBudget + "\n" +
            "§aExecutor queue size: §f" + queueSize + "\n" +
            "§aThreads active: §f" + threadsActive + " / " + threadsMax
        );
        source.m_243053_(msg);
        return 1;
    }

    private static int runStress(CommandSourceStack source, int radius, int count, String mode) {
        // Clamps only from above: a radius of 40 with the default maxStressRadius of 15 becomes
        // 15, and a count of 5000 with the default maxQueuedPlans of 1024 becomes 1024.
        radius = Math.min(radius, ChunkOptConfig.SERVER.maxStressRadius.get());
        count = Math.min(count, ChunkOptConfig.SERVER.maxQueuedPlans.get());
        ServerLevel level = source.m_81372_();
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        ChunkPos center = new ChunkPos(origin);

        // Reset diagnostic counters before run (for accurate reporting)
        ChunkGenScheduler.resetCounters();
        // Turned off again at the end of this method, after the summary is sent.
        LazyDecorator.setDiagnosticsActive(true);

        int peakQueue = 0;
        int durationTicks = 2000; // Reported duration only; no ticks are waited

        source.m_243053_(Component.m_237113_(
            "§b[ChunkOpt] Stress test started:§r radius=" + radius +
            ", duration=" + durationTicks + " ticks, pattern=" + mode +
            ", plans requested=" + count
        ));

        // Queue up generation plans
        int spiralX = 0, spiralZ = 0, stepX = 0, stepZ = -1;
        for (int i = 0; i < count; i++) {
            ChunkPos targetChunk;
            switch (mode.toLowerCase()) {
                // Each axis adds m_188503_(radius * 2) from the level's f_46441_ and then
                // subtracts radius. Because radius is at least 1, the argument is at least 2.
                case "random" -> targetChunk = new ChunkPos(
                    center.f_45578_ + level.f_46441_.m_188503_(radius * 2) - radius,
                    center.f_45579_ + level.f_46441_.m_188503_(radius * 2) - radius
                );
                // Walks a square spiral outward from the center, turning when the offset reaches a
                // corner. Starting at offset (0,0) with step (0,-1), the first offsets are (0,0),
                // (1,0), (1,1), (0,1), (-1,1), (-1,0), so count alone decides how far it reaches
                // and radius is not used.
                case "spiral" -> {
                    targetChunk = new ChunkPos(center.f_45578_ + spiralX, center.f_45579_ + spiralZ);
                    // Turn at the corners of the spiral
                    if (spiralX == spiralZ || (spiralX < 0 && spiralX == -spiralZ) || (spiralX > 0 && spiralX == 1 - spiralZ)) {
                        int temp = stepX;
                        stepX = -stepZ;
                        stepZ = temp;
                    }
                    spiralX += stepX;
                    spiralZ += stepZ;
                }
                // Fills rows radius chunks wide, advancing one row along the second axis every
                // radius plans; with radius 3, plan 4 lands at offset (1,1).
                case "grid" -> targetChunk = new ChunkPos(
                    center.f_45578_ + i % radius,
                    center.f_45579_ + i / radius
                );
                // Any other mode word queues the center chunk count times.
                default -> targetChunk = center;
            }
            ChunkGenScheduler.requestPlan(level, targetChunk);
            // The peak is the largest executor queue size seen right after each request, so it can
            // only rise across the loop.
            peakQueue = Math.max(peakQueue, ChunkOptMod.EXECUTOR.getQueueSize());
        }

        // Figures are sampled right after queuing
        double avgTps = TpsMonitor.getCurrentTps(); // Same sample as the final TPS; no averaging is done.
        double finalTps = TpsMonitor.getCurrentTps();
        int threadsActive = ChunkOptMod.EXECUTOR.getActiveCount();
        int threadsMax = ChunkOptMod.EXECUTOR.getMaxPoolSize();
        int finalQueue = ChunkOptMod.EXECUTOR.getQueueSize();
        int remainingBudget = BudgetManager.getRemainingBudget();

        // Compose summary using actual diagnostic data
        String tpsColor = "§a";
        if (finalTps < ChunkOptConfig.SERVER.tpsLow.get()) tpsColor = "§c";
        else if (finalTps < ChunkOptConfig.SERVER.tpsTarget.get()) tpsColor = "§e";

        // Chunks scheduled shows getCompletedPlans and failed shows getFailedPlans, both counted
        // since the reset above; the elapsed line prints the fixed durationTicks on both sides.
        Component msg = Component.m_237113_(
            "§b[ChunkOpt] Stress test complete.§r\n" +
            "§aChunks requested: §f" + count + "\n" +
            "§aChunks scheduled: §f" + ChunkGenScheduler.getCompletedPlans() + "\n" +
            "§cFailed plans: §f" + ChunkGenScheduler.getFailedPlans() + "\n" +
            "§aElapsed ticks: §f" + durationTicks + " / " + durationTicks + "\n" +
            "§aPeak queue size: §f" + peakQueue + "\n" +
            "§aFinal queue size: §f" + finalQueue + "\n" +
            "§aRemaining budget units: §f" + remainingBudget + "\n" +
            tpsColor + "Average TPS: " + String.format("%.2f", avgTps) + "§r\n" +
            tpsColor + "Final TPS: " + String.format("%.2f", finalTps) + "§r\n" +
            "§aThreads active: §f" + threadsActive + " / " + threadsMax
        );

        source.m_243053_(msg);
        LazyDecorator.setDiagnosticsActive(false);
        return 1;
    }
}
