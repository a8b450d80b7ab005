/*
 * Keeps the Coliseum's persistent state in the overworld's saved-data storage under one name. It
 * records whether automatic generation is suspended, whether the manual generation was used, the
 * built version, the placement origin and rotation, a pending-placement flag, the mainland
 * position, the search cursor and a list of protected regions. Each mutator marks the data dirty
 * so the storage writes it, and load turns missing keys into defaults.
 */
package br.com.daltavia.api.feature.coliseum;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public final class ColiseumStructureSavedData extends SavedData {
    private static final String DATA_NAME = "daltavia_coliseum_structure";

    /**
     * Kept free of duplicates by protectRegion; callers only receive an immutable copy.
     */
    private final List<BoundingBox> occupiedRegions = new ArrayList<>();
    private boolean automaticSuspended;
    private boolean operatorGenerationUsed;
    private int generatedVersion;
    private int originX;
    /**
     * Default origin height used when the key is absent.
     */
    private int originY = 63;
    private int originZ;
    private int rotation;
    private boolean placementPending;
    /**
     * Block position packed into one long, unpacked by mainland().
     */
    private long mainlandPosition;
    private int searchRadius;
    private int searchAngle;

    /**
     * Loads the stored data, or creates empty data when none exists yet.
     */
    public static ColiseumStructureSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
            ColiseumStructureSavedData::load,
            ColiseumStructureSavedData::new,
            DATA_NAME
        );
    }

    public static ColiseumStructureSavedData load(CompoundTag root) {
        ColiseumStructureSavedData data = new ColiseumStructureSavedData();
        // Reads only int-array entries, and skips any that do not hold exactly six values in the
        // minX, minY, minZ, maxX, maxY, maxZ order written by the save method.
        for (Tag value : root.m_128437_("occupied_regions", Tag.TAG_INT_ARRAY)) {
            int[] bounds = ((IntArrayTag) value).m_128648_();
            if (bounds.length == 6) {
                data.occupiedRegions.add(new BoundingBox(
                    bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]
                ));
            }
        }
        data.automaticSuspended = root.m_128471_("automatic_suspended");
        data.operatorGenerationUsed = root.m_128471_("operator_generation_used");
        data.generatedVersion = root.m_128451_("generated_version");
        // Origin keys are checked for presence, so a missing origin_y keeps the default of 63
        // instead of becoming 0.
        if (root.m_128441_("origin_x")) {
            data.originX = root.m_128451_("origin_x");
        }
        if (root.m_128441_("origin_y")) {
            data.originY = root.m_128451_("origin_y");
        }
        if (root.m_128441_("origin_z")) {
            data.originZ = root.m_128451_("origin_z");
        }
        data.rotation = root.m_128451_("rotation");
        data.placementPending = root.m_128471_("placement_pending");
        data.mainlandPosition = root.m_128454_("mainland_position");
        // A negative stored radius becomes 0, and the angle is wrapped into 0 to 31, so -1 becomes
        // 31 and 33 becomes 1.
        data.searchRadius = Math.max(
            0,
            root.m_128451_("search_radius")
        );
        data.searchAngle = Math.floorMod(root.m_128451_("search_angle"), 32);
        return data;
    }

    public boolean automaticSuspended() {
        return automaticSuspended;
    }

    /**
     * Suspends automatic generation and frees the manual generation for another use; a pending
     * placement is cleared only when the cancelled job was automatic.
     */
    public void cancelActiveGeneration(boolean manual) {
        automaticSuspended = true;
        operatorGenerationUsed = false;
        if (!manual) {
            placementPending = false;
        }
        m_77762_();
    }

    public boolean operatorGenerationUsed() {
        return operatorGenerationUsed;
    }

    public void consumeOperatorGeneration() {
        operatorGenerationUsed = true;
        m_77762_();
    }

    public int generatedVersion() {
        return generatedVersion;
    }

    public OceanCoastSearch.Cursor searchCursor() {
        return new OceanCoastSearch.Cursor(searchRadius, searchAngle);
    }

    public void setSearchCursor(OceanCoastSearch.Cursor cursor) {
        searchRadius = cursor.radius();
        searchAngle = cursor.angle();
        m_77762_();
    }

    public List<BoundingBox> occupiedRegions() {
        return List.copyOf(occupiedRegions);
    }

    /**
     * Marks the data dirty even when the region was already present.
     */
    public void protectRegion(BoundingBox region) {
        if (!occupiedRegions.contains(region)) {
            occupiedRegions.add(region);
        }
        m_77762_();
    }

    public void setMainland(BlockPos position) {
        mainlandPosition = position.m_121878_();
        m_77762_();
    }

    public boolean placementPending() {
        return placementPending;
    }

    public BlockPos mainland() {
        return BlockPos.m_122022_(mainlandPosition);
    }

    /**
     * Records the origin and rotation through markGenerated without changing the version.
     * placementPending must be set afterwards, because markGenerated clears it.
     */
    public void beginPlacement(BlockPos origin, Rotation placedRotation, BlockPos mainland) {
        markGenerated(generatedVersion, origin, placedRotation);
        placementPending = true;
        mainlandPosition = mainland.m_121878_();
        m_77762_();
    }

    public BlockPos origin() {
        return new BlockPos(originX, originY, originZ);
    }

    /**
     * Maps the stored 1, 2 and 3 to the clockwise, half-turn and counterclockwise rotations; any
     * other value gives no rotation.
     */
    public Rotation rotation() {
        return switch (rotation) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public void markGenerated(int version, BlockPos origin, Rotation placedRotation) {
        generatedVersion = version;
        placementPending = false;
        originX = origin.m_123341_();
        originY = origin.m_123342_();
        originZ = origin.m_123343_();
        rotation = switch (placedRotation) {
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
            default -> 0;
        };
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag regions = new ListTag();
        for (BoundingBox region : occupiedRegions) {
            regions.add(new IntArrayTag(new int[] {
                region.m_162395_(), region.m_162396_(), region.m_162398_(),
                region.m_162399_(), region.m_162400_(), region.m_162401_()
            }));
        }
        root.m_128365_("occupied_regions", regions);
        root.m_128379_("automatic_suspended", automaticSuspended);
        root.m_128379_("operator_generation_used", operatorGenerationUsed);
        root.m_128405_("generated_version", generatedVersion);
        root.m_128405_("origin_x", originX);
        root.m_128405_("origin_y", originY);
        root.m_128405_("origin_z", originZ);
        root.m_128405_("rotation", rotation);
        root.m_128379_("placement_pending", placementPending);
        root.m_128356_("mainland_position", mainlandPosition);
        root.m_128405_("search_radius", searchRadius);
        root.m_128405_("search_angle", searchAngle);
        return root;
    }
}
