// Stand-in for Minecraft 1.20.1's WorldBorder (SRG member names; static extent, no listeners).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed here; Minecraft's border keeps this bound as a settable absolute maximum size.
     */
    private static final double MAX = 29999984.0D;

    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;
    private double damageSafeZone = 5.0D;
    private int warningBlocks = 5;

    public void m_61917_(double size) { // setSize
        this.size = size;
    }

    public void m_61949_(double x, double z) { // setCenter
        this.centerX = x;
        this.centerZ = z;
    }

    public void m_61939_(double distance) { // setDamageSafeZone
        this.damageSafeZone = distance;
    }

    public void m_61952_(int blocks) { // setWarningBlocks
        this.warningBlocks = blocks;
    }

    public double m_61955_() { // getMinX
        return clamp(centerX - size / 2.0D);
    }

    public double m_61956_() { // getMinZ
        return clamp(centerZ - size / 2.0D);
    }

    public double m_61957_() { // getMaxX
        return clamp(centerX + size / 2.0D);
    }

    public double m_61958_() { // getMaxZ
        return clamp(centerZ + size / 2.0D);
    }

    public boolean m_61937_(BlockPos pos) { // isWithinBounds
        return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_()
                && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
    }

    private static double clamp(double value) { return Math.max(-MAX, Math.min(MAX, value)); }

    // Stand-in getters
    public double centerX() { return centerX; }
    public double centerZ() { return centerZ; }
    public double size() { return size; }
    public double damageSafeZone() { return damageSafeZone; }
    public int warningBlocks() { return warningBlocks; }
}
