// Stand-in for Minecraft 1.20.1's Zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        // Lacks vanilla's armor of 2.0.
        defineAttribute(Attributes.f_22281_, 3.0D);
        defineAttribute(Attributes.MOVEMENT_SPEED, 0.23D);
    }
}
