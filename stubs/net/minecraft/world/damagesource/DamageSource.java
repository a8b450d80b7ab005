// Stand-in for Minecraft 1.20.1's DamageSource (SRG member names); the type is a plain message id.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(String msgId) { this(msgId, null, null); }
    public DamageSource(String msgId, @Nullable Entity entity) { this(msgId, entity, entity); }

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity m_7639_() { return causingEntity; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
