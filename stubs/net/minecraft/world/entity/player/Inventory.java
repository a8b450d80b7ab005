// Stand-in for Minecraft 1.20.1's player Inventory (SRG member names): 36 main + 4 armor + 1 offhand slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    public int selected;
    private final ItemStack[] slots = new ItemStack[41];
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    /** As MC: merge into matching stacks (selected slot, offhand, then main), then fill free main slots; shrinks the stack. */
    public boolean m_36054_(ItemStack stack) {
        // There is no creative-mode case. For a creative player, Minecraft's add empties the stack
        // and reports success even with no room, while here the leftover count stays in the stack.
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack target = slots[slot];
            if (stack.m_41619_()) break;
            if (target.m_41619_() || !ItemStack.m_150942_(target, stack)) continue;
            int room = Math.min(target.getMaxStackSize(), 64) - target.m_41613_();
            if (target.getMaxStackSize() <= 1 || room <= 0) continue;
            int moved = Math.min(room, stack.m_41613_());
            target.setCount(target.m_41613_() + moved);
            stack.setCount(stack.m_41613_() - moved);
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.m_41619_(); slot++) {
            if (!slots[slot].m_41619_()) continue;
            int moved = Math.min(stack.getMaxStackSize(), stack.m_41613_());
            ItemStack placed = stack.m_41777_();
            placed.setCount(moved);
            slots[slot] = placed;
            stack.setCount(stack.m_41613_() - moved);
        }
        return stack.m_41613_() < before;
    }

    @Override
    public int m_18947_(Item item) {
        int count = 0;
        for (ItemStack stack : slots) {
            if (!stack.m_41619_() && stack.m_41720_() == item) count += stack.m_41613_();
        }
        return count;
    }

    @Override
    public int m_6643_() { return slots.length; }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    @Override
    public void m_6596_() { timesChanged++; }

    /** Stand-in: copies every slot from another inventory (MC's replaceWith). */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < slots.length; i++) slots[i] = other.slots[i].m_41777_();
        selected = other.selected;
    }
}
