// Stand-in for Forge's BlockEvent (+ BreakEvent, EntityPlaceEvent, EntityMultiPlaceEvent, BlockToolModificationEvent).
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        /**
         * No experience-to-drop getter or setter here, unlike Forge's BreakEvent.
         */
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    /** An entity placed a block; the snapshot holds the replaced state. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        /**
         * No getBlockSnapshot, getPlacedBlock or getPlacedAgainst here, unlike Forge, so handlers
         * reach only entity, level, position and state.
         */
        private final BlockSnapshot blockSnapshot;
        private final BlockState placedAgainst;

        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getCurrentBlock());
            this.entity = entity;
            this.blockSnapshot = blockSnapshot;
            this.placedAgainst = placedAgainst;
        }

        public Entity getEntity() { return entity; }

    }

    /** Several blocks placed at once (beds, doors). */
    @Cancelable
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;

        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst, Entity entity) {
            super(blockSnapshots.get(0), placedAgainst, entity);
            this.blockSnapshots = List.copyOf(blockSnapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() { return blockSnapshots; }
    }

    /** A tool is about to change a block (strip, till, flatten); stand-in ctor instead of Forge's UseOnContext one. */
    @Cancelable
    public static class BlockToolModificationEvent extends BlockEvent {
        private final Player player;
        /**
         * No getToolAction or setFinalState here, unlike Forge, so a handler cannot swap the
         * resulting state.
         */
        private final ToolAction toolAction;

        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, BlockState originalState, Player player, ToolAction toolAction) {
            super(level, pos, originalState);
            this.player = player;
            this.toolAction = toolAction;
        }

        public Player getPlayer() { return player; }

    }
}
