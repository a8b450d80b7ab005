/*
 * Builds a five-column-wide ramp of 33 rows that runs out from origin along direction and moves
 * gradually from the origin's height toward targetY, a few blocks per call to tick. Progress is
 * kept in step, width and the per-column cursors fillY, clearY and topY, so tick must be called
 * again and again until it returns true. Each column is first filled upward from the ocean floor,
 * then cleared downward from three blocks above the ramp surface, and finally capped with a full
 * block or a stair. box gives the region a caller can reserve for this work.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.feature.world.TickWorkBudget;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

final class ColiseumShoreLanding {
    /**
     * Number of steps the ramp runs, and also the largest height change that height allows, which
     * keeps the slope to at most one block per step.
     */
    static final int LENGTH = 32;

    private final ServerLevel level;
    private final BlockPos origin;
    private final Direction direction;
    private final int targetY;
    private int step;
    /**
     * Sideways offset of the current column, cycling from -2 to 2 before step advances.
     */
    private int width = -2;
    private int fillY;
    private int clearY;
    private int topY;
    /**
     * False while the cursors for the current column still need computing; it is reset after each
     * column's top block is placed.
     */
    private boolean initialized;

    ColiseumShoreLanding(ServerLevel level, BlockPos origin, Direction direction, int targetY) {
        this.level = level;
        this.origin = origin;
        this.direction = direction;
        this.targetY = targetY;
    }

    /**
     * Spans the origin to the far end with three blocks of margin sideways, and vertically from 32
     * below the lower of origin and targetY up to four above the higher one, which reaches past
     * the highest cleared block at topY + 3.
     */
    static BoundingBox box(BlockPos origin, Direction direction, int targetY) {
        BlockPos end = origin.m_5484_(direction, LENGTH);
        return new BoundingBox(
            Math.min(origin.m_123341_(), end.m_123341_()) - 3,
            Math.min(origin.m_123342_(), targetY) - LENGTH,
            Math.min(origin.m_123343_(), end.m_123343_()) - 3,
            Math.max(origin.m_123341_(), end.m_123341_()) + 3,
            Math.max(origin.m_123342_(), targetY) + 4,
            Math.max(origin.m_123343_(), end.m_123343_()) + 3
        );
    }

    /**
     * Builds the landing column by column within the per-tick work budget:
     * fills up to the ramp height, clears the space above it, then places the top block.
     *
     * @return true once every step of the landing has been placed
     */
    boolean tick() {
        // Each pass of the loop places or clears at most one block, and the loop stops as soon as
        // the budget refuses or the last step is finished.
        TickWorkBudget budget = new TickWorkBudget(512, 2000000L);
        int flags = 2 | 16 | 32;
        while (step <= LENGTH && budget.take()) {
            BlockPos column = origin.m_5484_(direction, step)
                .m_5484_(direction.m_122427_(), width);
            if (!initialized) {
                topY = height(step);
                // Filling starts at the ocean-floor heightmap and never below the level's minimum
                // height; if that is already at or above topY, the column gets no fill.
                fillY = Math.max(
                    level.m_141937_(),
                    level.m_6924_(Heightmap.Types.OCEAN_FLOOR, column.m_123341_(), column.m_123343_())
                );
                clearY = topY + 3;
                initialized = true;
            }
            if (fillY < topY) {
                level.m_7731_(column.m_175288_(fillY++), Blocks.f_50222_.m_49966_(), flags);
            } else if (clearY > topY) {
                BlockPos clear = column.m_175288_(clearY--);
                if (!level.m_8055_(clear).m_60795_()) {
                    level.m_7731_(clear, Blocks.f_50016_.m_49966_(), flags);
                }
            } else {
                // Looks one step ahead: an equal height gives a full block, a higher next step
                // gives a stair facing direction, and a lower one gives a stair facing the
                // opposite way. On the last step the row is compared with itself, so it always
                // gets a full block.
                int next = height(Math.min(LENGTH, step + 1));
                BlockState state = next == topY
                    ? Blocks.f_50222_.m_49966_()
                    : Blocks.f_50194_.m_49966_().m_61124_(
                        StairBlock.f_56841_,
                        next > topY ? direction : direction.m_122424_()
                    );
                level.m_7731_(column.m_175288_(topY), state, flags);
                initialized = false;
                if (++width > 2) {
                    width = -2;
                    ++step;
                }
            }
        }
        return step > LENGTH;
    }

    /**
     * Clamps targetY to within LENGTH of the origin's y, then interpolates and floors. With origin
     * y 70 and targetY 62, step 4 gives 70 + floor(-1.0) = 69, step 5 gives 70 + floor(-1.25) =
     * 68, and step 32 reaches 62.
     */
    private int height(int step) {
        int target = Math.max(
            origin.m_123342_() - LENGTH,
            Math.min(origin.m_123342_() + LENGTH, this.targetY)
        );
        return origin.m_123342_() + (int) Math.floor(
            (target - origin.m_123342_()) * (double) step / LENGTH
        );
    }
}
