/*
 * Reads a coliseum structure template's palette and block list once and derives how it sits in the
 * world: which horizontal side its entrance faces, which lodestone anchors the bridge, and which
 * height holds its water plane. The resulting record is then combined with a placement origin and
 * a Rotation to get the world bounding box, the bridge start and the origin height that puts the
 * water plane just under sea level.
 */
package br.com.daltavia.api.feature.coliseum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record ColiseumTemplateLayout(
        BlockPos size, BlockPos magnet, Direction entrance, int bridgeExit, int bridgeDeckY, int oceanWaterY) {
    public static final int MOUNTAIN_APRON = 32;

    /**
     * Throws IllegalStateException when the template has no lodestone, no block of the four sand
     * kinds listed below, or no water at all; the pulley magnet is optional.
     */
    public static ColiseumTemplateLayout read(CompoundTag root) {
        var palette = root.m_128437_("palette", Tag.TAG_COMPOUND);
        var blocks = root.m_128437_("blocks", Tag.TAG_COMPOUND);
        var size = position(root, "size");
        Map<Integer, Integer> boundaryWater = new HashMap<>();
        Map<Integer, Integer> allWater = new HashMap<>();
        BlockPos magnet = null;
        var lodestones = new ArrayList<BlockPos>();
        long arenaX = 0L;
        long arenaZ = 0L;
        int arenaCount = 0;
        for (Tag entry : blocks) {
            var block = (CompoundTag) entry;
            var id = palette.m_128728_(block.m_128451_("state")).m_128461_("Name");
            var pos = position(block, "pos");
            if (id.equals("minecraft:water")) {
                allWater.merge(pos.m_123342_(), 1, Integer::sum);
                // Water on the outermost columns of the footprint is also tallied per height, so
                // the edge can be preferred when choosing the water plane.
                if (pos.m_123341_() == 0
                        || pos.m_123341_() == size.m_123341_() - 1
                        || pos.m_123343_() == 0
                        || pos.m_123343_() == size.m_123343_() - 1) {
                    boundaryWater.merge(pos.m_123342_(), 1, Integer::sum);
                }
            }
            if (id.equals("create:pulley_magnet")) magnet = pos;
            if (id.equals("minecraft:lodestone")) lodestones.add(pos);
            if (id.equals("minecraft:sand")
                    || id.equals("minecraft:red_sand")
                    || id.equals("mowziesmobs:raked_sand")
                    || id.equals("fossil:dense_sand")) {
                arenaX += pos.m_123341_();
                arenaZ += pos.m_123343_();
                arenaCount++;
            }
        }
        if (lodestones.isEmpty() || arenaCount == 0) {
            throw new IllegalStateException("Coliseum lodestone or arena is missing");
        }
        double dx = lodestones.stream().mapToInt(Vec3i::m_123341_).average().orElseThrow() - (double) arenaX / arenaCount;
        double dz = lodestones.stream().mapToInt(Vec3i::m_123343_).average().orElseThrow() - (double) arenaZ / arenaCount;
        // The entrance points from the sand centroid toward the mean lodestone position along the
        // larger axis; a mean 20 blocks east and 5 south gives EAST, and equal magnitudes fall to
        // the z branch.
        var entrance = Math.abs(dx) > Math.abs(dz)
                ? (dx > 0.0 ? Direction.EAST : Direction.WEST)
                : (dz > 0.0 ? Direction.SOUTH : Direction.NORTH);
        var centerline = magnet != null
                ? magnet
                : new BlockPos((int) Math.round((double) arenaX / arenaCount), 0, (int) Math.round((double) arenaZ / arenaCount));
        // Takes the lodestone farthest out along the entrance (reversed comparator under min),
        // then the smallest sideways offset from the centerline, then lowest x and z; this
        // lodestone, not the pulley magnet, becomes the record's magnet.
        var lodestone = lodestones.stream()
                .min(Comparator.comparingInt((BlockPos pos) -> projection(pos, centerline, entrance))
                        .reversed()
                        .thenComparingInt(pos -> Math.abs(
                                (pos.m_123341_() - centerline.m_123341_()) * entrance.m_122431_()
                                        - (pos.m_123343_() - centerline.m_123343_()) * entrance.m_122429_()))
                        .thenComparingInt(Vec3i::m_123341_)
                        .thenComparingInt(Vec3i::m_123343_))
                .orElseThrow();
        // Prefer water on the template's outer edge; fall back to all water blocks.
        var water = boundaryWater.isEmpty() ? allWater : boundaryWater;
        // Chooses the height with the most water blocks, and a tie in count goes to the higher
        // height, so 300 blocks at both 10 and 11 gives 11.
        int oceanWaterY = water.entrySet().stream()
                .max(Comparator.comparingInt(Map.Entry<Integer, Integer>::getValue)
                        .thenComparingInt(Map.Entry::getKey))
                .orElseThrow(() -> new IllegalStateException("Coliseum ocean water plane is missing"))
                .getKey();
        // The bridge exit is fixed at one block and the deck height is the chosen lodestone's
        // template height.
        return new ColiseumTemplateLayout(size, lodestone, entrance, 1, lodestone.m_123342_(), oceanWaterY);
    }

    /**
     * Tries each rotation until the entrance turns onto coast; a vertical coast never matches,
     * because rotations only turn horizontal directions.
     */
    public Rotation facing(Direction coast) {
        for (var rotation : Rotation.values()) {
            if (rotation.m_55954_(entrance) == coast) return rotation;
        }
        throw new IllegalArgumentException("Coast direction must be horizontal");
    }

    public BoundingBox box(BlockPos origin, Rotation rotation) {
        var first = origin;
        // The far corner is size minus one after rotation, so its horizontal offsets can turn
        // negative: size 10x5x8 at 180 degrees gives (-9,4,-7), which is why x and z use min/max
        // while height keeps its sign.
        var last = size.m_7918_(-1, -1, -1).m_7954_(rotation).m_121955_(origin);
        return new BoundingBox(
                Math.min(first.m_123341_(), last.m_123341_()),
                first.m_123342_(),
                Math.min(first.m_123343_(), last.m_123343_()),
                Math.max(first.m_123341_(), last.m_123341_()),
                last.m_123342_(),
                Math.max(first.m_123343_(), last.m_123343_()));
    }

    public BlockPos magnetAt(BlockPos origin, Rotation rotation) {
        return magnet.m_7954_(rotation).m_121955_(origin);
    }

    public int anchorY(int seaLevel) {
        // Origin height that puts the template water plane at seaLevel - 1: sea level 63 and
        // oceanWaterY 12 give 50, and 50 + 12 = 62.
        return seaLevel - 1 - oceanWaterY;
    }

    public BlockPos bridgeStartAt(BlockPos origin, Rotation rotation) {
        // Starts from the rotated magnet, steps bridgeExit blocks toward the rotated entrance,
        // then sets the height to the deck offset above origin.
        return magnetAt(origin, rotation)
                .m_5484_(rotation.m_55954_(entrance), bridgeExit)
                .m_175288_(origin.m_123342_() + bridgeDeckY);
    }

    /**
     * Signed horizontal distance of pos from origin along direction; positive values lie on the
     * entrance side.
     */
    private static int projection(BlockPos pos, BlockPos origin, Direction direction) {
        return (pos.m_123341_() - origin.m_123341_()) * direction.m_122429_()
                + (pos.m_123343_() - origin.m_123343_()) * direction.m_122431_();
    }

    private static BlockPos position(CompoundTag root, String key) {
        var list = root.m_128437_(key, Tag.TAG_INT);
        return new BlockPos(list.m_128763_(0), list.m_128763_(1), list.m_128763_(2));
    }
}
