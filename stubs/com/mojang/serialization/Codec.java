// Stand-in for Mojang's DataFixerUpper, written from this mod's calls: it decodes gson JSON only.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Decodes a value from JSON; a value it can't read throws. */
@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Not a string: " + json);
        }
        return json.getAsString();
    };

    A decode(JsonElement json);

    static <A> Codec<A> unit(A value) {
        return json -> value;
    }

    default Codec<List<A>> listOf() {
        return json -> {
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(decode(element));
            }
            return List.copyOf(list);
        };
    }

    default Field<A> optionalFieldOf(String name, A defaultValue) {
        return new Field<>(name, this, defaultValue);
    }

    /** A field that must be present. */
    default Field<A> fieldOf(String name) {
        return new Field<>(name, this, null);
    }

    /** A field of a JSON object, with the value it takes when absent; without one, it must be present. */
    record Field<A>(String name, Codec<A> codec, A defaultValue) {
        public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
            return new RecordCodecBuilder<>(this);
        }

        public A decode(JsonObject json) {
            JsonElement value = json.get(name);
            if (value == null && defaultValue == null) throw new IllegalArgumentException("No key " + name + " in " + json);
            return value == null ? defaultValue : codec.decode(value);
        }
    }
}
