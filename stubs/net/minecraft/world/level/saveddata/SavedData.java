// Stand-in for Minecraft 1.20.1's SavedData (SRG member names).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag); // save

    public void m_77762_() { // setDirty
        dirty = true;
    }

    // Stand-ins for the storage
    public boolean dirty() { return dirty; }
    public void clearDirty() { dirty = false; }
}
