// Stand-in for Forge's LivingFallEvent (cancel = no fall damage).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingFallEvent extends LivingEvent {
    /**
     * No distance or damage multiplier getters or setters here, unlike Forge.
     */
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

}
