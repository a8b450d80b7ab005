// Stand-in for Forge's PlayerInteractEvent; the stand-in ctors take the used ItemStack instead of an InteractionHand.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final BlockPos pos;
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, ItemStack itemStack, BlockPos pos, Direction face) {
        super(player);
        this.itemStack = itemStack;
        this.pos = pos;
        this.face = face;
    }

    /** The stack in the interacting hand. */
    public ItemStack getItemStack() { return itemStack; }

    /** The clicked block, or the player's position for item / entity interactions. */
    public BlockPos getPos() { return pos; }

    public Level getLevel() { return getEntity().m_9236_(); }

    /** What the interaction returns when the event is cancelled. */
    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, ItemStack itemStack) {
            super(player, itemStack, player.m_20183_(), null);
        }
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, ItemStack itemStack, BlockPos pos, Direction face) {
            // Forge's event also carries the hit result and the useBlock and useItem results that
            // let a handler deny one side of the click; this stub keeps only position and face.
            super(player, itemStack, pos, face);
        }
    }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, ItemStack itemStack, Entity target) {
            super(player, itemStack, target.m_20183_(), null);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
