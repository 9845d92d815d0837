// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

import org.slf4j.Logger;

/** The overworld: one biome, the spawn area loaded, game time in ticks. */
public class ServerLevel implements WorldGenLevel {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final RandomSource f_46441_ = new RandomSource(System.nanoTime());
    /** The features placed so far: the stand-in world has no blocks. */
    public final List<Placement> placements = new ArrayList<>();
    private final MinecraftServer server;
    private final Holder<Biome> biome;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private long gameTime;

    public record Placement(ConfiguredFeature<?, ?> feature, BlockPos pos) {}

    public ServerLevel(MinecraftServer server, Holder<Biome> biome) {
        this.server = server;
        this.biome = biome;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** Is the chunk that holds the position loaded. */
    public boolean m_46805_(BlockPos pos) {
        return chunkSource.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** Min build height. */
    public int m_141937_() {
        return -64;
    }

    /** The height over the surface: the ground is flat, its top at y 63; a chunk not loaded gives the min build height. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_46805_(new BlockPos(x, 0, z)) ? 64 : m_141937_();
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** Game time in ticks. */
    public long m_46467_() {
        return gameTime;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** One tick: the time advances and one chunk of the spawn area that is not yet decorated is. */
    public void tick() {
        gameTime++;
        chunkSource.loaded.values().stream().filter(c -> !c.decorated).findFirst().ifPresent(this::decorate);
    }

    /** Places every feature of the biome, step by step, from the chunk's min corner through its placement modifiers. */
    public void decorate(LevelChunk chunk) {
        ChunkPos pos = chunk.pos;
        BlockPos origin = new BlockPos(pos.m_45604_(), m_141937_(), pos.m_45605_());
        PlacementContext context = new PlacementContext(this);
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            for (Holder<PlacedFeature> holder : List.copyOf(biome.m_203334_().features(step))) {
                PlacedFeature feature = holder.m_203334_();
                Stream<BlockPos> positions = Stream.of(origin);
                for (PlacementModifier modifier : feature.f_191776_()) {
                    positions = positions.flatMap(p -> modifier.m_213676_(context, f_46441_, p));
                }
                positions.forEach(p -> {
                    feature.f_191775_().m_203334_().m_224953_(this, chunkSource.m_8481_(), f_46441_, p);
                    LOGGER.debug("Placed {} at {}", feature.f_191775_().m_203543_().map(k -> k.m_135782_()).orElse(null), p);
                });
            }
        }
        chunk.decorated = true;
    }
}
