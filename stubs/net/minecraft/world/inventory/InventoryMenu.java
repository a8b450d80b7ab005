// Stand-in for Minecraft 1.20.1's InventoryMenu: the player's own menu (armor, main, hotbar, offhand slots;
// no crafting grid).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public final boolean active;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        // These are plain slots; Minecraft's armor slots take only matching armor, one item each.
        for (int slot = 39; slot >= 36; slot--) addSlot(new Slot(inventory, slot, 8, 8 + (39 - slot) * 18));
        for (int slot = 9; slot < 36; slot++) addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, 84 + (slot / 9 - 1) * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot, 8 + slot * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
