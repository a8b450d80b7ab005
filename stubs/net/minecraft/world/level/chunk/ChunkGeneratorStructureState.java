// Stand-in for Minecraft 1.20.1's ChunkGeneratorStructureState (SRG member names): level seed and structure sets.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final Registry<StructureSet> structureSets;
    private List<Holder<StructureSet>> override;

    // structureSets: the server's STRUCTURE_SET registry (may be null)
    public ChunkGeneratorStructureState(long levelSeed, Registry<StructureSet> structureSets) {
        this.levelSeed = levelSeed;
        this.structureSets = structureSets;
    }

    // Stand-in: a fixed list a run/test sets instead of the registry's sets (null to use the registry again)
    public void setStructureSets(List<Holder<StructureSet>> sets) {
        this.override = sets == null ? null : List.copyOf(sets);
    }

    public long m_254887_() { return levelSeed; }

    public List<Holder<StructureSet>> m_255252_() {
        if (override != null) return override;
        List<Holder<StructureSet>> sets = new ArrayList<>();
        if (structureSets != null) {
            for (ResourceLocation id : structureSets.keySet()) {
                sets.add(structureSets.wrapAsHolder(structureSets.m_7745_(id)));
            }
        }
        return sets;
    }
}
