// Stand-in for Minecraft 1.20.1's StructureProcessor with Forge's process hook (not obfuscated).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    // Returns the block info to place (relativeBlockInfo, possibly changed), or null to skip the block
    public StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfo, StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings, StructureTemplate template) {
        return relativeBlockInfo;
    }
}
