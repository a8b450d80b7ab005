// Stand-in for Minecraft 1.20.1's EnchantmentHelper: the stack's Enchantments list ({id:"minecraft:x", lvl:5s}).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static CompoundTag storeEnchantment(@Nullable ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.putShort("lvl", (short) level);
        return tag;
    }

    public static int getEnchantmentLevel(CompoundTag tag) { return Math.max(0, Math.min(255, tag.m_128451_("lvl"))); }

    @Nullable
    public static ResourceLocation getEnchantmentId(CompoundTag tag) {
        return ResourceLocation.m_135820_(tag.m_128461_("id"));
    }

    @Nullable
    public static ResourceLocation getEnchantmentId(Enchantment enchantment) {
        return BuiltInRegistries.ENCHANTMENT.m_7981_(enchantment);
    }

    // Level from the stack's Enchantments list (Forge: getTagEnchantmentLevel).
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = getEnchantmentId(enchantment);
        ListTag list = stack.getEnchantmentTags();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation entryId = getEnchantmentId(entry);
            if (entryId != null && entryId.equals(id)) return getEnchantmentLevel(entry);
        }
        return 0;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        ListTag list = stack.m_150930_(Items.ENCHANTED_BOOK) ? EnchantedBookItem.getEnchantments(stack) : stack.getEnchantmentTags();
        return deserializeEnchantments(list);
    }

    public static Map<Enchantment, Integer> deserializeEnchantments(ListTag list) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = getEnchantmentId(entry);
            if (id != null) {
                BuiltInRegistries.ENCHANTMENT.m_6612_(id).ifPresent(e -> map.put(e, getEnchantmentLevel(entry)));
            }
        }
        return map;
    }

    // setEnchantments: replaces the Enchantments list with the map (books: StoredEnchantments); an empty map removes it.
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey() != null) list.add(storeEnchantment(getEnchantmentId(entry.getKey()), entry.getValue()));
        }
        // Minecraft merges a book's entries into its existing StoredEnchantments (keeping the
        // higher level) and never clears them; this stub overwrites StoredEnchantments and removes
        // them on an empty map.
        String key = stack.m_150930_(Items.ENCHANTED_BOOK) ? "StoredEnchantments" : "Enchantments";
        if (list.isEmpty()) {
            stack.removeTagKey(key);
        } else {
            stack.m_41784_().m_128365_(key, list);
        }
    }
}
