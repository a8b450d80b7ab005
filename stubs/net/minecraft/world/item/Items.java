// Stand-in for Minecraft 1.20.1's Items: the vanilla items the mod (and tests) name, under vanilla ids.
// Block items are registered by Blocks.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(new Item.Properties().durability(59)));
    public static final Item f_42422_ = register("wooden_pickaxe", new DiggerItem(new Item.Properties().durability(59)));
    public static final Item f_42423_ = register("wooden_axe", new DiggerItem(new Item.Properties().durability(59)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561)));
    public static final Item NETHERITE_SWORD = register("netherite_sword",
            new SwordItem(new Item.Properties().durability(2031).m_41486_()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(new Item.Properties().durability(240)));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template",
            new Item(new Item.Properties()));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(0.8F).meat().m_38767_())));
    public static final Item f_42677_ = register("golden_carrot", new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(1.2F).m_38767_())));
    public static final Item BOOK = register("book", new BookItem(new Item.Properties()));
    public static final Item WRITABLE_BOOK = register("writable_book", new WritableBookItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42615_ = register("written_book", new WrittenBookItem(new Item.Properties().m_41487_(16)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book",
            new EnchantedBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(() -> Fluids.EMPTY, new Item.Properties().m_41487_(16)));
    /**
     * No crafting remainder is set, whereas Minecraft's water bucket leaves an empty bucket behind
     * when used in crafting.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(() -> Fluids.WATER, new Item.Properties().m_41487_(1)));

    static {
        BuiltInRegistries.f_257033_.bindTag(ItemTags.f_244646_, List.of(BOOK, f_42615_, ENCHANTED_BOOK, WRITABLE_BOOK));
    }

    private Items() {
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }
}
