package com.example.chunkopt;

import com.example.chunkopt.util.TpsMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** The stand-in server started in-process on a test's world folder; one per JVM, as the mod's state is static. */
final class TestServer {
    final List<String> output = new ArrayList<>();
    final MinecraftServer server;

    TestServer(Path world, String config) throws Exception {
        if (config != null) {
            Files.createDirectories(world.resolve("serverconfig"));
            Files.writeString(world.resolve("serverconfig/chunkopt-server.toml"), config);
        }
        server = new MinecraftServer(world, output::add);
        server.start();
        // TPS is measured from the monitor's class load: restart its clock so the start's own time is not a tick
        TpsMonitor.reset();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Types a console line, runs the ticks and returns what was printed meanwhile. */
    List<String> type(String line, int ticks) {
        int from = output.size();
        server.consoleInput(line);
        ticks(ticks);
        return List.copyOf(output.subList(from, output.size()));
    }
}
