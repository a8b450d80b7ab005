// Stand-in for Minecraft 1.20.1's Explosion (only what Forge's ExplosionEvent needs; nothing explodes).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    // Stand-in: the mutable list of affected blocks
    public List<BlockPos> toBlow() { return toBlow; }

    // Stand-in getters
    public Level level() { return level; }
    public Entity source() { return source; }
    public float radius() { return radius; }

    @Override
    public String toString() { return "Explosion[" + x + ", " + y + ", " + z + ", r=" + radius + "]"; }
}
