// Stand-in for Minecraft 1.20.1's LevelLightEngine (SRG member names): only records section emptiness.
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.SectionPos;

public class LevelLightEngine {
    private final Map<SectionPos, Boolean> sectionEmpty = new HashMap<>();

    public synchronized void m_6191_(SectionPos pos, boolean onlyAir) { // updateSectionStatus
        sectionEmpty.put(pos, onlyAir);
    }

}
