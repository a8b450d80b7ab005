/*
 * Cuts a structure tag's "blocks" list into pages of at most 96 entries. Each page is a standalone
 * tag carrying the source's size and any palette entries, plus an empty entity list. Callers check
 * hasRemaining before each next. The cursor only moves forward, so a source can be paged through
 * once.
 */
package br.com.daltavia.api.feature.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Splits a structure into bounded pages while preserving its palette metadata. */
public final class StructureTemplatePages {
    public static final int BLOCKS_PER_PAGE = 96;

    private final CompoundTag source;
    private final ListTag blocks;
    private int cursor;

    public StructureTemplatePages(CompoundTag source) {
        this.source = source;
        this.blocks = source.m_128437_("blocks", Tag.TAG_COMPOUND);
    }

    public boolean hasRemaining() {
        return cursor < blocks.size();
    }

    public CompoundTag next() {
        // Calling next with no entries left throws rather than returning an empty page.
        if (!hasRemaining()) {
            throw new IllegalStateException("No structure pages remain");
        }
        CompoundTag page = new CompoundTag();
        page.m_128365_("size", source.m_128423_("size"));
        if (source.m_128441_("palette")) {
            page.m_128365_("palette", source.m_128423_("palette"));
        }
        if (source.m_128441_("palettes")) {
            page.m_128365_("palettes", source.m_128423_("palettes"));
        }
        // Pages carry no entities, so a structure placed page by page gets no entities.
        page.m_128365_("entities", new ListTag());
        ListTag pageBlocks = new ListTag();
        // Example: 200 entries give slices of 96, 96 and 8. The cursor ends at 200, and
        // hasRemaining turns false.
        int end = Math.min(cursor + BLOCKS_PER_PAGE, blocks.size());
        while (cursor < end) {
            pageBlocks.add(blocks.get(cursor++));
        }
        page.m_128365_("blocks", pageBlocks);
        return page;
    }
}
