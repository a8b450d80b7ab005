// Stand-in for Minecraft 1.20.1's Recipe (SRG member names).
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    ItemStack m_5874_(C container, RegistryAccess registryAccess);

    ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();
}
