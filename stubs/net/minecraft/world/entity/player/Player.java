// Stand-in for Minecraft 1.20.1's Player (SRG member names).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted"; // Forge
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu f_36096_; // containerMenu

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventoryMenu = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = inventoryMenu;
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    /** Stand-in ctor (e.g. for client players): placed above the origin. */
    protected Player(Level level, GameProfile gameProfile) { this(level, new BlockPos(0, 0, 0), 0.0F, gameProfile); }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        defineAttribute(Attributes.f_22281_, 1.0D);
        defineAttribute(Attributes.MOVEMENT_SPEED, 0.1D);
        defineAttribute(Attributes.f_22283_, 4.0D);
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }

    @Override
    public Component m_5446_() { return Component.m_237113_(gameProfile.getName()); }
    public boolean m_7500_() { return false; }

    @Override
    public boolean m_6069_() { return !abilities.f_35935_ && !m_5833_() && super.m_6069_(); }

    public void m_6885_() {
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void m_6915_() { f_36096_ = inventoryMenu; }

    /** Stand-in: starts elytra gliding (shared flag 7). */
    public void startFallFlying() { setSharedFlag(7, true); }

    public void m_36321_() {
        setSharedFlag(7, true);
        setSharedFlag(7, false);
    }

    /** Forge's Player.drop: spawns the stack as an item thrown from the eyes and adds it to the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // The velocity stays the random pop from the ItemEntity constructor instead of Minecraft's
        // throw along the look direction. The eye height is fixed at 1.62 whatever the pose, and
        // no Forge item toss event is posted before the item joins the level.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.62D - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        if (traceItem) item.setThrower(m_20148_());
        m_9236_().m_7967_(item);
        return item;
    }

    /** Beds and anchors are not modelled: a forced position is used when it and the block above are free. */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAnchorCharge) {
        if (forced && isFree(level, pos) && isFree(level, pos.m_6630_(1))) {
            return Optional.of(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.1D, pos.m_123343_() + 0.5D));
        }
        return Optional.empty();
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }
}
