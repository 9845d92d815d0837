// Stand-in for Minecraft 1.20.1, written from this mod's calls.
// The dedicated server's part: it loads the mod, starts, ticks 20 times a second, runs console lines and stops.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceKey<Registry<ConfiguredFeature<?, ?>>> CONFIGURED_FEATURES =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/configured_feature"));
    private static final ResourceKey<Registry<Biome>> BIOMES = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Path world;
    private final RegistryAccess registries = new RegistryAccess();
    public final Holder<Biome> plains;
    private final ServerLevel overworld;
    private final CommandSourceStack console;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private boolean runningTasks;
    private volatile boolean running = true;

    /** Loads the mod as Forge does and builds the overworld; console messages go to output. */
    public MinecraftServer(Path world, Consumer<String> output) throws Exception {
        this.world = world;
        ModLoader.load(registries);
        Biome biome = new Biome();
        Registry<PlacedFeature> placed = registries.registry(Registries.f_256988_);
        for (String name : List.of("trees_plains", "flower_plains", "patch_grass_plain")) {
            addFeature(placed, biome, GenerationStep.Decoration.VEGETAL_DECORATION, name);
        }
        for (String name : List.of("ore_iron_upper", "ore_coal_upper")) {
            addFeature(placed, biome, GenerationStep.Decoration.UNDERGROUND_ORES, name);
        }
        plains = new Holder.Reference<>(registries.registry(BIOMES).register(new ResourceLocation("plains"), biome), biome);
        overworld = new ServerLevel(this, plains);
        console = new CommandSourceStack(overworld, new Vec3(0, 64, 0), output, 4);
    }

    private static void addFeature(Registry<PlacedFeature> placed, Biome biome, GenerationStep.Decoration step, String name) {
        ResourceLocation id = new ResourceLocation(name);
        Holder<ConfiguredFeature<?, ?>> configured = new Holder.Reference<>(ResourceKey.create(CONFIGURED_FEATURES, id),
                new ConfiguredFeature<>(new Feature<NoneFeatureConfiguration>(), NoneFeatureConfiguration.f_67816_));
        ConfiguredFeature.REGISTERED.put(id, configured);
        PlacedFeature feature = new PlacedFeature(configured, List.of());
        biome.features(step).add(new Holder.Reference<>(placed.register(id, feature), feature));
    }

    /** Loads the server configs and the datapacks' biome modifiers, registers the commands and starts. */
    public void start() {
        for (ModConfig config : ModLoadingContext.get().configs) {
            if (config.getType() == ModConfig.Type.SERVER) {
                config.getSpec().load(world.resolve("serverconfig").resolve(config.getFileName()));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        applyBiomeModifiers(loadBiomeModifiers());
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        // No ServerStartedEvent follows here, while Forge posts one once the server is running.
        LOGGER.info("Done: the server is running");
    }

    /** Each <world>/datapacks/<pack>/data/<namespace>/forge/biome_modifier/<name>.json, decoded by the codec of its "type". */
    private List<BiomeModifier> loadBiomeModifiers() {
        List<BiomeModifier> modifiers = new ArrayList<>();
        Path packs = world.resolve("datapacks");
        if (!Files.isDirectory(packs)) return modifiers;
        // Only folder packs match here and no pack.mcmeta is needed; Minecraft also reads zipped
        // packs and requires a pack.mcmeta.
        PathMatcher matcher = packs.getFileSystem().getPathMatcher("glob:*/data/*/forge/biome_modifier/*.json");
        try (Stream<Path> files = Files.walk(packs)) {
            for (Path file : files.filter(f -> matcher.matches(packs.relativize(f))).sorted().toList()) {
                try {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                    Codec<? extends BiomeModifier> codec = registries.<Codec<? extends BiomeModifier>>m_175515_(
                            ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS).get(type);
                    if (codec == null) throw new IllegalArgumentException("Unknown biome modifier type " + type);
                    modifiers.add(codec.decode(json));
                } catch (Exception e) {
                    // A file that fails is only logged and skipped here; in Minecraft a datapack
                    // registry entry that fails to load fails the whole registry load.
                    LOGGER.error("Skipped biome modifier {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read the datapacks: {}", e.toString());
        }
        return modifiers;
    }

    /** Applies each modifier to each biome once for each phase, in order. */
    public void applyBiomeModifiers(List<BiomeModifier> modifiers) {
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) {
                // Only plains is modified here and each call gets a fresh builder; Forge modifies
                // every biome with one builder shared through all phases and modifiers, then keeps
                // what it built.
                modifier.modify(plains, phase, new ModifiableBiomeInfo.BiomeInfo.Builder(plains.m_203334_()));
            }
        }
    }

    /** One tick: START, the overworld's tick, the tasks handed in before it, the console lines, END. */
    public void tick() {
        // Only tasks queued before the tick starts run in it; Minecraft's server also runs queued
        // tasks while it waits between ticks.
        int pending = tasks.size();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        runningTasks = true;
        for (int i = 0; i < pending; i++) {
            try {
                tasks.remove().run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
        runningTasks = false;
        for (String line; (line = consoleLines.poll()) != null; ) {
            runConsoleLine(line);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** A line as typed at the console: "stop", a partial line ending in a tab to complete, or a command. */
    private void runConsoleLine(String line) {
        if (line.trim().equals("stop")) {
            running = false;
        } else if (line.endsWith("\t")) {
            String partial = line.substring(0, line.length() - 1);
            console.m_243053_(Component.m_237113_(String.join(" ", dispatcher.getCompletionSuggestions(partial, console).getList())));
        } else {
            try {
                dispatcher.execute(line, console);
            } catch (CommandSyntaxException e) {
                console.m_243053_(Component.m_237113_(e.getMessage()));
            } catch (RuntimeException e) {
                LOGGER.error("Command '{}' failed", line, e);
            }
        }
    }

    /** Ticks 20 times a second until "stop", then stops. */
    public void run() throws InterruptedException {
        long next = System.nanoTime();
        while (running) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            // A late tick resets the schedule here, so missed ticks are dropped; Minecraft runs
            // late ticks back to back to catch up and skips them only past two seconds of lag.
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        stop();
    }

    public void stop() {
        // No ServerStoppedEvent follows and nothing is saved here, unlike Minecraft's server with
        // Forge.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        LOGGER.info("Stopped the server");
    }

    /** A line typed at the console, run in the next tick. */
    public void consoleInput(String line) {
        consoleLines.add(line);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Registry access. */
    public RegistryAccess m_206579_() {
        return registries;
    }

    /** All levels. */
    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    /** Runs the task on the server thread: at once when called there outside a task, else in the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && !runningTasks) {
            task.run();
        } else {
            tasks.add(task);
        }
    }
}
