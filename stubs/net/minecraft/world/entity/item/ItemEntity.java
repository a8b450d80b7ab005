// Stand-in for Minecraft 1.20.1's ItemEntity (SRG member names).
package net.minecraft.world.entity.item;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        m_7678_(x, y, z, random.nextFloat() * 360.0F, 0.0F);
        m_20334_(random.nextDouble() * 0.2D - 0.1D, 0.2D, random.nextDouble() * 0.2D - 0.1D);
        setItem(stack);
    }

    public ItemStack m_32055_() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void m_32060_() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public int pickupDelay() { return pickupDelay; }
    public void setThrower(UUID thrower) { this.thrower = thrower; }
    public UUID thrower() { return thrower; }

    @Override
    public void tick() {
        // Only the tick count and pickup delay advance. Unlike Minecraft, the item neither moves,
        // merges with nearby items nor despawns after 6000 ticks.
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    }
}
