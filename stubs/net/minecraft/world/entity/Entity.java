// Stand-in for Minecraft 1.20.1's Entity (SRG member names, Forge additions by their real names).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private boolean onGround;
    private boolean removed;
    private boolean noGravity;
    private byte sharedFlags;
    private int remainingFireTicks;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    public float f_19789_; // fallDistance
    public int f_19797_; // tickCount
    public boolean f_19864_; // hurtMarked

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // ---- stand-in members ----

    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }

    /** One game tick of this entity (called by the server stand-in). */
    public void tick() { f_19797_++; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public int fireTicks() { return remainingFireTicks; }
    public void setFireTicks(int ticks) { remainingFireTicks = ticks; }

    public boolean startRiding(Entity vehicle) {
        // Only self and null are refused here. Minecraft also refuses the current vehicle, a
        // vehicle that rejects the passenger, and a ride cancelled by Forge's mount event. So
        // mounting the same vehicle again here detaches, reattaches and returns true.
        if (vehicle == this || vehicle == null) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public List<Entity> passengers() { return List.copyOf(passengers); }

    /** Operator permission level (0 for plain entities). */
    public int permissionLevel() { return 0; }
    protected void setUUID(UUID uuid) { this.uuid = uuid; }
    protected boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }

    protected void setSharedFlag(int flag, boolean set) {
        sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    // ---- Forge ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- Minecraft (SRG) ----

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    /**
     * The box is rebuilt from the type's fixed width and height on every call, so it never changes
     * with pose, unlike Minecraft, where a swimming or sleeping player gets a smaller box.
     */
    public AABB m_20191_() {
        double halfWidth = type.getWidth() / 2.0D;
        return new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + type.getHeight(), z + halfWidth);
    }

    public Direction m_6350_() {
        return switch ((int) Math.floor(yRot / 90.0D + 0.5D) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean m_20096_() { return onGround; }
    public void m_183634_() { f_19789_ = 0.0F; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_6069_() { return getSharedFlag(4); }
    public void m_20282_(boolean swimming) { setSharedFlag(4, swimming); }

    /** True if any block the bounding box touches holds water (bubble columns hold water too). */
    public boolean m_20072_() {
        // The blocks are scanned on each call, and any water block counts whatever its fluid
        // height. Minecraft instead returns a flag refreshed once per tick by comparing fluid
        // heights with the box.
        double halfWidth = type.getWidth() / 2.0D - 0.001D;
        int minX = (int) Math.floor(x - halfWidth), maxX = (int) Math.floor(x + halfWidth);
        int minY = (int) Math.floor(y + 0.001D), maxY = (int) Math.floor(y + type.getHeight() - 0.001D);
        int minZ = (int) Math.floor(z - halfWidth), maxZ = (int) Math.floor(z + halfWidth);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    if (level.m_6425_(new BlockPos(bx, by, bz)).m_205070_(FluidTags.f_13131_)) return true;
                }
            }
        }
        return false;
    }

    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_20159_() { return vehicle != null; }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20194_(), level instanceof ServerLevel serverLevel ? serverLevel : null,
                permissionLevel(), m_5446_().getString());
    }

    public boolean m_20310_(int level) { return permissionLevel() >= level; }

    public void m_213846_(Component message) {
    }

    public Component m_5446_() { return Component.m_237115_(type.getDescriptionId()); }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return !removed; }
    public void m_6074_() { m_146870_(); }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_5446_().getString() + "'/" + uuid + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
