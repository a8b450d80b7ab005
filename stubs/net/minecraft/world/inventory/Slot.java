// Stand-in for Minecraft 1.20.1's Slot (SRG member names).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }

    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        setChanged();
    }

    public void setChanged() { f_40218_.m_6596_(); }
}
