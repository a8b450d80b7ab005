// Stand-in for Minecraft 1.20.1's BlockEntity (SRG member names; Forge persistent data).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    private final BlockPos worldPosition;
    private final BlockState blockState;
    @Nullable private Level level;
    private CompoundTag persistentData = new CompoundTag();
    private boolean changed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public BlockPos m_58899_() { return worldPosition; }

    @Nullable
    public Level m_58904_() { return level; }
    public void setLevel(@Nullable Level level) { this.level = level; }
    public BlockState getBlockState() { return blockState; }

    // Marks the block entity as changed (vanilla: its chunk needs saving).
    public void m_6596_() { changed = true; }
    public CompoundTag getPersistentData() { return persistentData; }

    // Reads saved data, as Forge: "ForgeData" becomes the persistent data.
    public void load(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) persistentData = tag.m_128469_("ForgeData");
    }

}
