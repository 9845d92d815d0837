// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk's position: 16 by 16 blocks. */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Min block x. */
    public int m_45604_() {
        return f_45578_ << 4;
    }

    /** Min block z. */
    public int m_45605_() {
        return f_45579_ << 4;
    }

    /** Middle block x. */
    public int m_151390_() {
        return m_45604_() + 8;
    }

    /** Middle block z. */
    public int m_151393_() {
        return m_45605_() + 8;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
