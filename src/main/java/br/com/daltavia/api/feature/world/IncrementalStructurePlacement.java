/*
 * Places a structure template in pages of StructureTemplatePages.BLOCKS_PER_PAGE block entries,
 * one page per tick call, all at the same anchor. The constructor splits the template's tag once.
 * Each tick rebuilds a small template from the next page and places it using the shared settings
 * and a random seeded once.
 */
package br.com.daltavia.api.feature.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Places a structure on the server thread with bounded work per tick. */
public final class IncrementalStructurePlacement {
    private final StructureTemplatePages pages;
    private final BlockPos anchor;
    private final StructurePlaceSettings settings;
    private final RandomSource random;

    public IncrementalStructurePlacement(StructureTemplate template, BlockPos anchor,
            StructurePlaceSettings settings, long seed) {
        this.pages = new StructureTemplatePages(template.m_74618_(new CompoundTag()));
        this.anchor = anchor;
        this.settings = settings.m_74374_().m_74392_(true);
        // The random is seeded once and shared by every page, so the same seed and page order give
        // the same sequence.
        this.random = RandomSource.m_216335_(seed);
    }

    /**
     * Example: 250 block entries give pages of 96, 96 and 58. The third call returns true, and any
     * later call returns true without placing anything.
     */
    public boolean tick(ServerLevel level) {
        if (!pages.hasRemaining()) {
            return true;
        }
        CompoundTag page = pages.next();
        StructureTemplate partial = new StructureTemplate();
        partial.m_246595_(BuiltInRegistries.f_256975_.m_255303_(), page);
        // Every page keeps the template's size and palette, so placing it at the same anchor puts
        // its blocks where the whole template would. A false result throws, and the remaining
        // pages are not placed.
        if (!partial.m_230328_(level, anchor, anchor, settings, random, 50)) {
            throw new IllegalStateException("Could not place a structure page at " + anchor);
        }
        return !pages.hasRemaining();
    }
}
