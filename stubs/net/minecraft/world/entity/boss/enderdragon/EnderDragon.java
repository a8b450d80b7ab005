// Stand-in for Minecraft 1.20.1's EnderDragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        defineAttribute(Attributes.f_22276_, 200.0D);
    }
}
