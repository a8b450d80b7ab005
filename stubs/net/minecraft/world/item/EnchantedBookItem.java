// Stand-in for Minecraft 1.20.1's EnchantedBookItem (StoredEnchantments list).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    public static ListTag getEnchantments(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_("StoredEnchantments", Tag.TAG_COMPOUND) : new ListTag();
    }
}
