// Stand-in for Minecraft 1.20.1's Monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        defineAttribute(Attributes.f_22281_, 2.0D);
    }
}
