// Stand-in for Corpse's CorpseContainerBase: the menu open on a corpse (or on a death from the history).
package de.maxhenkel.corpse.gui;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CorpseContainerBase extends AbstractContainerMenu {
    private final CorpseEntity corpse;
    private final boolean editable;
    private final boolean history;
    private int transfers;

    public CorpseContainerBase(int id, CorpseEntity corpse, boolean editable, boolean history) {
        super(null, id);
        this.corpse = corpse;
        this.editable = editable;
        this.history = history;
    }

    public CorpseEntity getCorpse() { return corpse; }

    public boolean isHistory() { return history; }

    // History views stay valid; a corpse menu needs the corpse alive, in the player's level, within 8 blocks.
    @Override
    public boolean m_6875_(Player player) {
        if (history) return true;
        if (corpse == null || corpse.isRemoved() || corpse.m_9236_() != player.m_9236_()) return false;
        double dx = corpse.m_20185_() - player.m_20185_();
        double dy = corpse.m_20186_() - player.m_20186_();
        double dz = corpse.m_20189_() - player.m_20189_();
        return dx * dx + dy * dy + dz * dz <= 64.0D;
    }

    // Moves the corpse's items to the player (recorded as a count; the stand-in corpse holds no items).
    public void transferItems() { transfers++; }

    // Stand-in: how many transfers the menu did.
    public int transfers() { return transfers; }
}
