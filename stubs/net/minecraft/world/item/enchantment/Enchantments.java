// Stand-in for Minecraft 1.20.1's Enchantments: a few vanilla ones, registered under vanilla ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final Enchantment ALL_DAMAGE_PROTECTION = register("protection", EnchantmentCategory.ARMOR, 4, false);
    public static final Enchantment BINDING_CURSE = register("binding_curse", EnchantmentCategory.WEARABLE, 1, true);
    public static final Enchantment SHARPNESS = register("sharpness", EnchantmentCategory.WEAPON, 5, false);
    public static final Enchantment BLOCK_EFFICIENCY = register("efficiency", EnchantmentCategory.DIGGER, 5, false);
    public static final Enchantment UNBREAKING = register("unbreaking", EnchantmentCategory.BREAKABLE, 3, false);
    public static final Enchantment MENDING = register("mending", EnchantmentCategory.BREAKABLE, 1, false);
    public static final Enchantment f_44963_ = register("vanishing_curse", EnchantmentCategory.VANISHABLE, 1, true);

    private Enchantments() {
    }

    private static Enchantment register(String id, EnchantmentCategory category, int maxLevel, boolean curse) {
        return BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation(id), new Enchantment(category, maxLevel, curse));
    }
}
