// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A registry value, with its key when it is registered. */
public interface Holder<T> {
    Optional<ResourceKey<T>> m_203543_();

    T m_203334_();

    /** A direct holder: no key. */
    static <T> Holder<T> m_205709_(T value) {
        return new Reference<>(null, value);
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }

        @Override
        public T m_203334_() {
            return value;
        }
    }
}
