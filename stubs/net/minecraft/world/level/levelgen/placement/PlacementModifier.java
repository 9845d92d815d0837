// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    /** The positions that come out for one position that goes in. */
    public abstract Stream<BlockPos> m_213676_(PlacementContext ctx, RandomSource random, BlockPos origin);

    public abstract PlacementModifierType<?> m_183327_();
}
