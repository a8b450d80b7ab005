// Stand-in for Minecraft 1.20.1's Enchantment (SRG member names).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    public final EnchantmentCategory category;
    private final int maxLevel;
    private final boolean curse;

    public Enchantment(EnchantmentCategory category, int maxLevel, boolean curse) {
        this.category = category;
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    public boolean m_6081_(ItemStack stack) { return category.canEnchant(stack.m_41720_()); }
    public boolean m_6589_() { return curse; }

    @Override
    public String toString() {
        return "Enchantment{" + BuiltInRegistries.ENCHANTMENT.m_7981_(this) + "}";
    }
}
