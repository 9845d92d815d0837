// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.network.chat;

/** A chat text. */
@FunctionalInterface
public interface Component {
    String getString();

    /** A literal text component. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
