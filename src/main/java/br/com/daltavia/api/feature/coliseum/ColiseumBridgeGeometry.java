/*
 * Places a bridge made of 16-block pieces along a horizontal direction: the direction picks a
 * rotation, anchor gives each piece's origin, and pieceCount gives how many pieces cover a
 * distance.
 */
package br.com.daltavia.api.feature.coliseum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

public final class ColiseumBridgeGeometry {
    public static final int LENGTH = 16;
    private static final BlockPos DECK_START = new BlockPos(0, 2, 2);

    private ColiseumBridgeGeometry() {
    }

    public static Rotation rotation(Direction direction) {
        return switch (direction) {
            case EAST -> Rotation.NONE;
            case SOUTH -> Rotation.CLOCKWISE_90;
            case WEST -> Rotation.CLOCKWISE_180;
            case NORTH -> Rotation.COUNTERCLOCKWISE_90;
            default -> throw new IllegalArgumentException("Bridge direction must be horizontal");
        };
    }

    /**
     * Steps index * 16 along direction, then subtracts DECK_START rotated the same way; EAST with
     * index 2 gives deckStart plus 32 east minus (0, 2, 2).
     */
    public static BlockPos anchor(BlockPos deckStart, Direction direction, int index) {
        return deckStart
                .m_5484_(direction, index * LENGTH)
                .m_121996_(DECK_START.m_7954_(rotation(direction)));
    }

    /**
     * Ceiling division: 0 gives 0, 16 gives 1, 17 gives 2.
     */
    public static int pieceCount(int distance) {
        if (distance < 0) throw new IllegalArgumentException("Bridge distance cannot be negative");
        return (distance + LENGTH - 1) / LENGTH;
    }
}
