// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: where it stands, where its messages go and its permission level (4 for the console). */
public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Consumer<String> output;
    private final int permissionLevel;

    public CommandSourceStack(ServerLevel level, Vec3 position, Consumer<String> output, int permissionLevel) {
        this.level = level;
        this.position = position;
        this.output = output;
        this.permissionLevel = permissionLevel;
    }

    /** Has it at least this permission level. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** Sends a message to the source. */
    public void m_243053_(Component message) {
        output.accept(message.getString());
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }
}
