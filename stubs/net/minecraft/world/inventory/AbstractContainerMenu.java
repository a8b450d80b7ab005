// Stand-in for Minecraft 1.20.1's AbstractContainerMenu (SRG member names).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /**
     * Returns null for a menu built without a type, where Minecraft throws
     * UnsupportedOperationException.
     */
    @Nullable
    public MenuType<?> getType() { return menuType; }

    public abstract boolean m_6875_(Player player);
}
