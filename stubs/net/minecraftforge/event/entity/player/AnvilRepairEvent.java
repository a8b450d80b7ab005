// Stand-in for Forge's AnvilRepairEvent (fired when a player takes the anvil output).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilRepairEvent extends PlayerEvent {
    private final ItemStack output;

    public AnvilRepairEvent(Player player, ItemStack left, ItemStack right, ItemStack output) {
        super(player);
        // The left and right stacks are ignored here; Forge keeps them with getters.
        this.output = output;
    }

    public ItemStack getOutput() { return output; }
}
