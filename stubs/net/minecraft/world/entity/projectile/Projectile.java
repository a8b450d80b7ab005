// Stand-in for Minecraft 1.20.1's Projectile (SRG member names).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    public Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        ownerUUID = owner == null ? null : owner.m_20148_();
        cachedOwner = owner;
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        // The UUID lookup here runs on any level that is set, not only on a server level as in
        // Minecraft.
        if (ownerUUID != null && m_9236_() != null) {
            for (Entity entity : m_9236_().allEntities()) {
                if (ownerUUID.equals(entity.m_20148_())) return cachedOwner = entity;
            }
        }
        return null;
    }
}
