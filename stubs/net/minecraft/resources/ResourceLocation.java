// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

/** A namespaced id, namespace:path (minecraft when no namespace is given). */
public final class ResourceLocation {
    public static final Codec<ResourceLocation> f_135803_ = json -> new ResourceLocation(Codec.STRING.decode(json));

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * There is no character check here, and ':path' keeps an empty namespace; Minecraft throws
     * ResourceLocationException on bad characters and reads ':path' as minecraft.
     */
    public ResourceLocation(String location) {
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.substring(location.indexOf(':') + 1));
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
