// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<T> register(ResourceLocation id, T value) {
        ResourceKey<T> entryKey = ResourceKey.create(key, id);
        // A duplicate id silently replaces the old value here, whereas Minecraft's registries
        // throw.
        entries.put(entryKey, value);
        return entryKey;
    }

    public T get(ResourceLocation id) {
        return entries.get(ResourceKey.create(key, id));
    }

    /** Its entries, key to value. */
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return entries.entrySet();
    }
}
