// Stand-in for Minecraft 1.20.1's QuartPos (SRG member names).
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int m_175400_(int blockCoord) { return blockCoord >> 2; }

}
