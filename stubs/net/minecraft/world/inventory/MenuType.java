// Stand-in for Minecraft 1.20.1's MenuType (only an identity here; no registry or factory).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
