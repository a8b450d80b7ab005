// Stand-in for Minecraft 1.20.1's Vec3 (SRG member names).
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82539_(Vec3i v) { return new Vec3(v.m_123341_() + 0.5, v.m_123342_(), v.m_123343_() + 0.5); }
    public Vec3 add(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }

    @Override
    public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
