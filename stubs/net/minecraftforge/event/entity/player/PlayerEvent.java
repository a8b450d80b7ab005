// Stand-in for Forge's PlayerEvent and the nested player events the mod handles.
package net.minecraftforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    /** Fired when a new player object replaces an old one (respawn or return from the End). */
    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() { return original; }

        public boolean isWasDeath() { return wasDeath; }

    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * No isEndConquered getter here, unlike Forge's respawn event.
         */
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * No getFrom or getTo here, unlike Forge, which exposes both dimension keys.
         */
        private final ResourceKey<Level> from;
        private final ResourceKey<Level> to;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> from, ResourceKey<Level> to) {
            super(player);
            this.from = from;
            this.to = to;
        }

    }

    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;
        /**
         * No getInventory for the crafting grid here, unlike Forge.
         */
        private final Container craftMatrix;

        public ItemCraftedEvent(Player player, ItemStack crafted, Container craftMatrix) {
            super(player);
            this.crafting = crafted;
            this.craftMatrix = craftMatrix;
        }

        public ItemStack getCrafting() { return crafting; }

    }
}
