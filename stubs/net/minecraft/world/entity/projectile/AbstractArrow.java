// Stand-in for Minecraft 1.20.1's AbstractArrow (SRG member names).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    public void m_36781_(double baseDamage) { this.baseDamage = baseDamage; }
    public double m_36789_() { return baseDamage; }
}
