// Stand-in for Minecraft 1.20.1's ItemFrame (SRG member names).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }
    public ItemStack m_31822_() { return item; }

    /**
     * Unlike Minecraft, there is no placement sound, synced entity data or neighbour update.
     */
    public void m_31805_(ItemStack stack) {
        if (!stack.m_41619_()) {
            stack = stack.m_41777_();
            stack.setCount(1);
        }
        item = stack;
    }
}
