// Stand-in for Minecraft 1.20.1's WitherBoss.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        defineAttribute(Attributes.f_22276_, 300.0D);
        // Minecraft's wither also gets flying speed, follow range 40 and armor 4.
        defineAttribute(Attributes.MOVEMENT_SPEED, 0.6D);
    }
}
