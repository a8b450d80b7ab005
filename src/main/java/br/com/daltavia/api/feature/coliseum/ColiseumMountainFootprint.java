/*
 * Reads the template's NBT into a per-column map marking which columns have a bottom-layer block
 * counted as dry, then answers for a world column, given the placement origin and rotation,
 * whether it lands on such a column. ColiseumGenerationJob uses it to choose which columns receive
 * island fill.
 */
package br.com.daltavia.api.feature.coliseum;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public final class ColiseumMountainFootprint {
    /**
     * Indexed by template x and z, sized from the first and third entries of the template size.
     */
    private final boolean[][] dry;
    private ColiseumMountainFootprint(int width, int depth) { dry = new boolean[width][depth]; }

    public static ColiseumMountainFootprint read(CompoundTag template) {
        // Default rule: a palette entry is dry when its decoded block state passes both the state
        // check and the empty check on its fluid state.
        return read(template, tag -> {
            BlockState state = NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(), tag);
            return state.m_280555_() && state.m_60819_().m_76178_();
        });
    }

    public static ColiseumMountainFootprint read(CompoundTag template,
            Predicate<CompoundTag> dryState) {
        ListTag size = template.m_128437_("size", Tag.TAG_INT);
        var footprint = new ColiseumMountainFootprint(
                size.m_128763_(0), size.m_128763_(2));
        ListTag palette = template.m_128437_("palette", Tag.TAG_COMPOUND);
        // Testing each palette entry once lets each block be looked up by its state index.
        boolean[] supportedStates = new boolean[palette.size()];
        for (int index = 0; index < palette.size(); index++)
            supportedStates[index] = dryState.test(palette.m_128728_(index));
        // Only the bottom layer of the template decides where the mountain supports the structure
        for (Tag tag : template.m_128437_("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) tag;
            ListTag position = block.m_128437_("pos", Tag.TAG_INT);
            int x = position.m_128763_(0), y = position.m_128763_(1), z = position.m_128763_(2);
            // Blocks outside the size are ignored, and columns with no bottom-layer block stay
            // false.
            if (y == 0 && x >= 0 && x < footprint.dry.length
                    && z >= 0 && z < footprint.dry[x].length)
                footprint.dry[x][z] = supportedStates[block.m_128451_("state")];
        }
        return footprint;
    }

    public boolean supports(int worldX, int worldZ, BlockPos origin, Rotation rotation) {
        // Map the world column back into template space
        var inverse = switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
        var local = new BlockPos(worldX - origin.m_123341_(), 0, worldZ - origin.m_123343_())
                .m_7954_(inverse);
        int x = local.m_123341_(), z = local.m_123343_();
        return x >= 0 && x < dry.length
                && z >= 0 && z < dry[x].length && dry[x][z];
    }
}
