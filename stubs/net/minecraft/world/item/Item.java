// Stand-in for Minecraft 1.20.1's Item (SRG member names).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.food = properties.food;
    }

    // Item form of a block (Items.AIR if it has none).
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item == null ? Items.AIR : item;
    }

    @Override
    public Item m_5456_() { return this; }

    // Food is eaten: the stack shrinks by one unless the eater is a creative player.
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only the stack shrinks: the eater gains none of the food, saturation or effects that
        // Minecraft's eat adds. Creative is judged here by m_7500_ rather than by the player's
        // instabuild ability as in Minecraft.
        if (food != null && !(entity instanceof Player player && player.m_7500_())) {
            stack.shrink(1);
        }
        return stack;
    }

    public boolean m_5812_(ItemStack stack) { return stack.isEnchanted(); }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public boolean canBeDepleted() { return maxDamage > 0; }

    @Nullable
    public FoodProperties getFoodProperties() { return food; }

    public Rarity getRarity(ItemStack stack) {
        if (!stack.isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    @Override
    public String toString() { return BuiltInRegistries.f_257033_.m_7981_(this).m_135815_(); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        FoodProperties food;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties m_41486_() {
            fireResistant = true;
            return this;
        }

        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
