// Stand-in for Minecraft 1.20.1's EnchantmentInstance.
package net.minecraft.world.item.enchantment;

/**
 * Unlike vanilla, carries no weight for random picks.
 */
public class EnchantmentInstance {
    public final Enchantment enchantment;
    public final int level;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }
}
