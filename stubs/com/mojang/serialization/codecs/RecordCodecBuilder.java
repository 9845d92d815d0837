// Stand-in for Mojang's DataFixerUpper, written from this mod's calls: it decodes gson JSON only.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;

import java.util.function.Function;

/** One field of a record codec. */
public final class RecordCodecBuilder<O, F> {
    private final Codec.Field<F> field;

    public RecordCodecBuilder(Codec.Field<F> field) {
        this.field = field;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <A> Group1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new Group1<>(a);
        }

        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new Group3<>(a, b, c);
        }
    }

    public record Group1<O, A>(RecordCodecBuilder<O, A> a) {
        /**
         * These codecs only decode: a missing or bad field throws and the instance argument is
         * ignored, while DataFixerUpper's codecs also encode and report errors as a DataResult.
         */
        public Codec<O> apply(Instance<O> instance, Function<A, O> constructor) {
            return json -> constructor.apply(a.field.decode(json.getAsJsonObject()));
        }
    }

    public record Group3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public Codec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return json -> constructor.apply(a.field.decode(json.getAsJsonObject()),
                    b.field.decode(json.getAsJsonObject()), c.field.decode(json.getAsJsonObject()));
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }
}
