// Stand-in for Minecraft 1.20.1, written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** The next int from 0 to bound - 1. */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
