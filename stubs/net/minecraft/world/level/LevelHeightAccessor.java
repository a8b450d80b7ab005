// Stand-in for Minecraft 1.20.1's LevelHeightAccessor (SRG member names).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_(); // getMinBuildHeight

    int m_151558_(); // getMaxBuildHeight (exclusive)

    // getSectionIndex
    default int m_151564_(int y) {
        return (y >> 4) - (m_141937_() >> 4);
    }

    // getSectionYFromSectionIndex
    default int m_151568_(int index) {
        return index + (m_141937_() >> 4);
    }

    // Stand-in: number of 16-block sections
    default int sectionCount() {
        return (m_151558_() - m_141937_()) >> 4;
    }

    // Stand-in: true if y is below the min or at/above the max build height
    default boolean outsideBuildHeight(int y) {
        return y < m_141937_() || y >= m_151558_();
    }
}
