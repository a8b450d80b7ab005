// Stand-in for Minecraft 1.20.1's ChestMenu: the container's rows of slots, then the player's main inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        for (int slot = 0; slot < rows * 9; slot++) addSlot(new Slot(container, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        for (int slot = 9; slot < 36; slot++) addSlot(new Slot(playerInventory, slot, 8 + slot % 9 * 18, 31 + rows * 18 + slot / 9 * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(playerInventory, slot, 8 + slot * 18, 89 + rows * 18));
    }

    /**
     * Always true here, while Minecraft's ChestMenu asks the container's stillValid for the
     * player.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }
}
