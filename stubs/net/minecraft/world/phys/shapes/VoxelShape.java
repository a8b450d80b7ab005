// Stand-in for Minecraft 1.20.1's VoxelShape (SRG member names): a single box or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB bounds;

    public VoxelShape(AABB bounds) { this.bounds = bounds; }
    public boolean m_83281_() { return bounds == null; }

    /** The box, or null for an empty shape. */
    public AABB bounds() { return bounds; }
}
