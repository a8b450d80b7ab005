// Stand-in for Forge's LivingEntityUseItemEvent (+ Finish).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private int duration;

    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() { return item; }

    public int getDuration() { return duration; }

    /** Fired after the item finished being used; the result stack replaces the used one. */
    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * Unlike Forge, there is no getResultStack or setResultStack here.
         */
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, duration);
            this.result = result;
        }

    }
}
