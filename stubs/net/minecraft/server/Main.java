// Stand-in for Minecraft 1.20.1, written from this mod's calls.
// Starts the stand-in dedicated server: java net.minecraft.server.Main [world folder], commands on standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"), System.out::println);
        server.start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    server.consoleInput(line);
                }
            } catch (IOException e) {
                // the end of input stops the server as "stop" does
            }
            server.consoleInput("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        server.run();
    }
}
