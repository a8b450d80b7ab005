// Stand-in for Minecraft 1.20.1's Container (SRG member names).
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    default int m_18947_(Item item) {
        int count = 0;
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (stack.m_41720_().equals(item)) count += stack.m_41613_();
        }
        return count;
    }
}
