// Stand-in for Minecraft 1.20.1's BlockIgnoreProcessor (SRG member names): drops blocks of the listed kinds.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor f_74048_ = new BlockIgnoreProcessor(
            Set.of(new ResourceLocation("minecraft", "structure_block"), new ResourceLocation("minecraft", "air")));

    private final Set<ResourceLocation> ignored;

    public BlockIgnoreProcessor(Set<ResourceLocation> ignoredBlockIds) { this.ignored = Set.copyOf(ignoredBlockIds); }

    @Override
    public StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfo, StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings, StructureTemplate template) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(relativeBlockInfo.f_74676_().m_60734_());
        return ignored.contains(id) ? null : relativeBlockInfo;
    }
}
