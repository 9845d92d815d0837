// Stand-in for Forge 47, written from this mod's calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.tomlj.Toml;
import org.tomlj.TomlParseResult;

/**
 * Holds the values that the Builder defines and, through load, reads and rewrites its own TOML
 * file with tomlj, whereas Forge's spec leaves reading and writing the file to Forge's config
 * system.
 */
public class ForgeConfigSpec {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Reads the TOML file, fixes missing or bad values, and rewrites the file if needed. */
    public synchronized void load(Path file) {
        TomlParseResult toml = null;
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            try {
                toml = Toml.parse(file);
                if (toml.hasErrors()) {
                    LOGGER.warn("Config file {} has errors, treating it as empty: {}", file, toml.errors());
                    toml = null;
                }
            } catch (IOException e) {
                LOGGER.warn("Could not read config file {}, treating it as empty", file, e);
            }
        }
        for (ConfigValue<?> v : values) {
            Object found = toml == null ? null : toml.get(v.path);
            if (found == null) {
                v.reset();
                rewrite = true;
            } else if (!v.accept(found)) {
                LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.",
                        String.join(".", v.path), found, v.defaultValue);
                v.reset();
                rewrite = true;
            }
        }
        if (rewrite) {
            save(file);
        }
    }

    private void save(Path file) {
        StringBuilder out = new StringBuilder();
        List<String> section = null;
        for (ConfigValue<?> v : values) {
            List<String> s = v.path.subList(0, v.path.size() - 1);
            if (!s.equals(section)) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                if (!s.isEmpty()) {
                    out.append('[').append(String.join(".", s)).append("]\n");
                }
                section = s;
            } else {
                out.append('\n');
            }
            if (v.comment != null) {
                for (String line : v.comment.split("\\R", -1)) {
                    out.append('#').append(line).append('\n');
                }
            }
            if (v.min != null) {
                out.append("#Range: ").append(v.min).append(" ~ ").append(v.max).append('\n');
            }
            out.append(v.path.get(v.path.size() - 1)).append(" = ").append(v.get()).append('\n');
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(file, out);
        } catch (IOException e) {
            LOGGER.error("Could not write config file {}", file, e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), comment, defaultValue, min, max));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), comment, defaultValue));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            return Pair.of(built, new ForgeConfigSpec(values));
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(key);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T extends Comparable<T>> {
        final List<String> path;
        final String comment;
        final T defaultValue;
        final T min;
        final T max;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, T min, T max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        /**
         * Before any load this gives the default, while Forge's value throws IllegalStateException
         * when read before its config is loaded.
         */
        public T get() {
            T v = value;
            return v != null ? v : defaultValue;
        }

        /** Converts a value read from TOML, or returns null when its type is wrong. */
        abstract T convert(Object raw);

        void reset() {
            value = defaultValue;
        }

        boolean accept(Object raw) {
            T v = convert(raw);
            if (v == null || (min != null && (v.compareTo(min) < 0 || v.compareTo(max) > 0))) {
                return false;
            }
            value = v;
            return true;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Integer convert(Object raw) {
            if (raw instanceof Long l && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return l.intValue();
            }
            return null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, null, null);
        }

        @Override
        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }
}
