// Stand-in for Minecraft 1.20.1's StructureTemplate (SRG member names): one palette of blocks, vanilla NBT format.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Keeps a single block list, where the game's class holds several palettes and picks one of them
 * for each placement.
 */
public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private ListTag entities = new ListTag();

    public StructureTemplate() {
    }

    public Vec3i m_163801_() { return size; }

    // Mirror then rotate a template-relative position about the origin (the default rotation pivot)
    static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            default -> new BlockPos(x, y, z);
        };
    }

    private static BlockPos worldPos(StructurePlaceSettings settings, BlockPos relative, BlockPos offset) {
        return transform(relative, settings.mirror, settings.rotation).m_121955_(offset);
    }

    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = worldPos(settings, new BlockPos(0, 0, 0), pos);
        BlockPos b = worldPos(settings, new BlockPos(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1), pos);
        return new BoundingBox(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    public List<StructureBlockInfo> m_74603_(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.f_74676_().m_60713_(block)) {
                found.add(new StructureBlockInfo(worldPos(settings, info.f_74675_(), pos),
                        info.f_74676_().rotate(settings.rotation), info.f_74677_()));
            }
        }
        return found;
    }

    // pos is handed to the processors; rotation/mirror are about the offset
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        boolean hasEntities = !settings.ignoreEntities && !entities.isEmpty();
        if ((blocks.isEmpty() && !hasEntities) || size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) {
            return false;
        }
        // Blocks go in with no bounding-box clipping, waterlogging or neighbour shape updates, all
        // of which the game's placeInWorld applies.
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo info = new StructureBlockInfo(worldPos(settings, original.f_74675_(), offset),
                    original.f_74676_(), original.f_74677_() == null ? null : original.f_74677_().m_6426_());
            for (StructureProcessor processor : settings.processors) {
                info = processor.process(level, offset, pos, original, info, settings, this);
                if (info == null) break;
            }
            if (info == null) continue;
            BlockState state = info.f_74676_().mirror(settings.mirror).rotate(settings.rotation);
            if (level.m_7731_(info.f_74675_(), state, flags) && info.f_74677_() != null) {
                BlockEntity blockEntity = level.m_7702_(info.f_74675_());
                if (blockEntity != null) {
                    // No LootTableSeed is added to this data; before load, the game's placeInWorld
                    // adds one for randomizable containers.
                    CompoundTag data = info.f_74677_().m_6426_();
                    data.m_128405_("x", info.f_74675_().m_123341_());
                    data.m_128405_("y", info.f_74675_().m_123342_());
                    data.m_128405_("z", info.f_74675_().m_123343_());
                    blockEntity.load(data);
                }
            }
        }
        // Template entities are kept for save/load but not spawned by this stand-in
        return true;
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    /**
     * Always writes a single "palette" list, where the game writes a "palettes" list when it holds
     * more than one.
     */
    public CompoundTag m_74618_(CompoundTag tag) {
        Map<BlockState, Integer> ids = new HashMap<>();
        ListTag palette = new ListTag();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            Integer id = ids.get(info.f_74676_());
            if (id == null) {
                id = ids.size();
                ids.put(info.f_74676_(), id);
                palette.add(NbtUtils.writeBlockState(info.f_74676_()));
            }
            CompoundTag block = new CompoundTag();
            block.m_128365_("pos", intList(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_()));
            block.m_128405_("state", id);
            if (info.f_74677_() != null) block.m_128365_("nbt", info.f_74677_().m_6426_());
            blockList.add(block);
        }
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("palette", palette);
        ListTag entityList = new ListTag();
        for (Tag entity : entities) entityList.add(entity.m_6426_());
        tag.m_128365_("entities", entityList);
        tag.m_128365_("size", intList(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        // A fixed DataVersion is written, where the game writes its own current data version.
        tag.m_128405_("DataVersion", 3465);
        return tag;
    }

    public void m_246595_(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.m_128437_("size", Tag.TAG_INT);
        size = new Vec3i(sizeList.m_128763_(0), sizeList.m_128763_(1), sizeList.m_128763_(2));
        ListTag palette = tag.m_128437_("palette", Tag.TAG_COMPOUND);
        if (tag.m_128441_("palettes")) {
            // Only the first of several random palettes is used
            ListTag palettes = tag.m_128437_("palettes", Tag.TAG_LIST);
            if (!palettes.isEmpty()) palette = (ListTag) palettes.get(0);
        }
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) states.add(NbtUtils.m_247651_(blockGetter, palette.m_128728_(i)));
        ListTag blockList = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        // Blocks keep their file order here, where the game's loader regroups them with full
        // blocks first and blocks with NBT last, each group sorted by height.
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.m_128728_(i);
            ListTag posList = block.m_128437_("pos", Tag.TAG_INT);
            BlockPos pos = new BlockPos(posList.m_128763_(0), posList.m_128763_(1), posList.m_128763_(2));
            CompoundTag nbt = block.m_128441_("nbt") ? block.m_128469_("nbt") : null;
            blocks.add(new StructureBlockInfo(pos, states.get(block.m_128451_("state")), nbt));
        }
        entities = new ListTag();
        ListTag entityList = tag.m_128437_("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) entities.add(entityList.m_128728_(i).m_6426_());
    }

    // Stand-in: builds a template in code (tests); positions are template-relative
    public void setBlocks(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks.clear();
        this.blocks.addAll(blocks);
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
