// Stand-in for Forge 47, written from this mod's calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game event bus. */
    public static final IEventBus EVENT_BUS = new IEventBus();

    private MinecraftForge() {}
}
