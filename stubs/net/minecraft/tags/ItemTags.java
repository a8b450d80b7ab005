// Stand-in for Minecraft 1.20.1's ItemTags (SRG field names).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_244646_ = TagKey.m_203882_(Registries.ITEM, new ResourceLocation("bookshelf_books"));

    private ItemTags() {}
}
