// Stand-in for Minecraft 1.20.1's EnchantedBookItem (StoredEnchantments list).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    public static ListTag getEnchantments(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_("StoredEnchantments", 10) : new ListTag();
    }

    // As vanilla: an entry already present keeps the higher of the two levels.
    public static void addEnchantment(ItemStack stack, EnchantmentInstance instance) {
        ListTag list = getEnchantments(stack);
        ResourceLocation id = EnchantmentHelper.getEnchantmentId(instance.enchantment);
        boolean add = true;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id != null && id.equals(EnchantmentHelper.getEnchantmentId(entry))) {
                if (EnchantmentHelper.getEnchantmentLevel(entry) < instance.level) {
                    EnchantmentHelper.setEnchantmentLevel(entry, instance.level);
                }
                add = false;
                break;
            }
        }
        if (add) list.add(EnchantmentHelper.storeEnchantment(id, instance.level));
        stack.m_41784_().m_128365_("StoredEnchantments", list);
    }
}
