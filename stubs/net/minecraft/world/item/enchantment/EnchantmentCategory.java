// Stand-in for Minecraft 1.20.1's EnchantmentCategory (the item kinds an enchantment applies to).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public enum EnchantmentCategory {
    ARMOR(item -> item instanceof ArmorItem),
    /**
     * Narrower than Minecraft, whose WEARABLE also accepts other equippable items such as heads.
     */
    WEARABLE(item -> item instanceof ArmorItem),
    WEAPON(item -> item instanceof SwordItem),
    DIGGER(item -> item instanceof DiggerItem),
    BREAKABLE(Item::canBeDepleted),
    VANISHABLE(Item::canBeDepleted);

    private final Predicate<Item> test;

    EnchantmentCategory(Predicate<Item> test) {
        this.test = test;
    }

    public boolean canEnchant(Item item) { return test.test(item); }
}
