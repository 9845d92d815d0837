/*
 * Drives the chunkopt console commands and ChunkStressRunner on one server configured with
 * maxQueuedPlans 64 and maxThreads 2. Console lines go through TestServer.type, which returns what
 * was printed during the ticks that follow; a trailing tab asks for completion instead of running
 * the line. Stress plans are built on ChunkOptMod.EXECUTOR, and ChunkGenScheduler counts them only
 * once a server tick integrates them. Permission checks use a separate CommandDispatcher filled by
 * ChunkOptCommands.onRegisterCommands.
 */
package com.example.chunkopt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.chunkopt.commands.ChunkOptCommands;
import com.example.chunkopt.gen.ChunkGenExecutor;
import com.example.chunkopt.gen.ChunkGenScheduler;
import com.example.chunkopt.gen.ChunkStressRunner;
import com.example.chunkopt.util.ChunkOptMod;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CommandsTest {
    @TempDir
    static Path world;
    static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestServer(world, "[Performance]\nmaxQueuedPlans = 64\nmaxThreads = 2\n");
    }

    @Test
    void statusReportsTpsBudgetQueueAndThreads() {
        List<String> out = test.type("chunkopt status", 1);
        assertEquals(1, out.size());
        assertTrue(out.get(0).contains("TPS: 20.00"), out.get(0));
        // 100 is the budget with no maxBudget set, and 2 is maxThreads from the config above.
        assertTrue(out.get(0).contains("Remaining budget units: §f100"), out.get(0));
        assertTrue(out.get(0).contains("Threads active: §f0 / 2"), out.get(0));
    }

    @ParameterizedTest
    @ValueSource(strings = {"grid", "spiral", "random", "zigzag"})
    void stressBuildsPlansOnTheExecutorThatTheTicksAfterIntegrate(String mode) throws Exception {
        // Radius 3 with 12 plans. The command prints two lines: a summary naming the pattern and
        // the chunk count.
        List<String> out = test.type("chunkopt stress 3 12 " + mode, 1);
        assertEquals(2, out.size());
        assertTrue(out.get(0).contains("pattern=" + mode + ", plans requested=12"), out.get(0));
        assertTrue(out.get(1).contains("Chunks requested: §f12"), out.get(1));
        // Waits until the executor is idle, then a little longer, so all 12 plans are built before
        // any tick runs.
        while (ChunkOptMod.EXECUTOR.getQueueSize() > 0 || ChunkOptMod.EXECUTOR.getActiveCount() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        // Building a plan counts nothing by itself. The next tick integrates all 12, with none
        // failing.
        assertEquals(0, ChunkGenScheduler.getCompletedPlans());
        test.ticks(1);
        assertEquals(12, ChunkGenScheduler.getCompletedPlans());
        assertEquals(0, ChunkGenScheduler.getFailedPlans());
    }

    @Test
    void theConsoleCompletesModesAndRejectsBadArguments() {
        // An empty last word lists every offered mode on one line, and the prefix sp narrows the
        // list to spiral.
        assertEquals(List.of("grid spiral random"), test.type("chunkopt stress 3 12 \t", 1));
        assertEquals(List.of("spiral"), test.type("chunkopt stress 3 12 sp\t", 1));
        // Radius 0 is below the argument's minimum of 1.
        assertEquals(List.of("Integer must not be less than 1, found 0"), test.type("chunkopt stress 0 5 grid", 1));
        assertEquals(List.of("Unknown command: chunkopts"), test.type("chunkopts status", 1));
    }

    @Test
    void onlyAnOperatorRunsTheStressTest() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        ChunkOptCommands.onRegisterCommands(new RegisterCommandsEvent(dispatcher));
        List<String> out = new ArrayList<>();
        // The last argument is 0 here, against 4 in runStress, which gives a source that is not an
        // operator. The stress branch is hidden from this source, so that line fails to parse
        // while status still answers.
        CommandSourceStack player = new CommandSourceStack(test.server.overworld(), new Vec3(0, 64, 0), out::add, 0);
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("chunkopt stress 3 12 grid", player));
        dispatcher.execute("chunkopt status", player);
        assertEquals(1, out.size());
    }

    @Test
    void stressRunnerReportsAtTheQuartersAndEndsWhenItsPlansAreDoneOrItsTimeIsOver() throws Exception {
        // Radius 1 gives 3 × 3 = 9 chunks. The plans finish before the 4-tick duration, so the
        // final report does not show Elapsed ticks: 4 / 4.
        List<String> done = runStress(1, 4, 10);
        assertTrue(done.get(1).contains("25% complete"), done.get(1));
        String end = done.get(done.size() - 1);
        assertTrue(end.contains("Chunks scheduled: 9") && !end.contains("Elapsed ticks: 4 / 4"), end);

        // without an executor every plan fails, so only the duration ends the run
        ChunkGenExecutor executor = ChunkOptMod.EXECUTOR;
        ChunkOptMod.EXECUTOR = null;
        List<String> timedOut = runStress(1, 4, 6);
        // The executor is restored before asserting, so a failed assertion cannot leave later
        // tests without one.
        ChunkOptMod.EXECUTOR = executor;
        // Five lines are expected: the start line, reports at 25, 50 and 75 percent, and a final
        // report with all 9 plans failed after the full 4 ticks.
        assertEquals(5, timedOut.size());
        assertTrue(timedOut.get(3).contains("75% complete"), timedOut.get(3));
        assertTrue(timedOut.get(4).contains("Failed plans: 9") && timedOut.get(4).contains("Elapsed ticks: 4 / 4"), timedOut.get(4));
    }

    @Test
    void stressRunnerAbortsBeyondTheRadiusAndPlanLimits() throws Exception {
        // With no ticks run, the abort message is already the first output. Radius 16 is over the
        // default limit of 15, and radius 4 gives 9 × 9 = 81 plans, over 64.
        assertTrue(runStress(16, 10, 0).get(0).contains("radius exceeds maxStressRadius (15)"));
        assertTrue(runStress(4, 10, 0).get(0).contains("exceeds maxQueuedPlans (64)"));
    }

    private static List<String> runStress(int radius, int duration, int ticks) throws InterruptedException {
        List<String> out = new ArrayList<>();
        // Level 4 makes an operator source, and its messages collect in out.
        CommandSourceStack source = new CommandSourceStack(test.server.overworld(), new Vec3(0, 64, 0), out::add, 4);
        ChunkStressRunner.run(source, test.server.overworld(), new BlockPos(0, 64, 0), radius, duration, "spiral");
        // Each tick follows 50 ms of sleep, which gives the executor time to build plans between
        // ticks.
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50);
            test.ticks(1);
        }
        assertFalse(out.isEmpty());
        return out;
    }
}
