// Stand-in for Minecraft 1.20.1's StructureSet record (SRG record component names).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSet.StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {

    public record StructureSelectionEntry(Holder<Structure> f_210026_, int weight) {
    }
}
