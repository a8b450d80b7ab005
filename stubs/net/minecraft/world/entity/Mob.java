// Stand-in for Minecraft 1.20.1's Mob (SRG member names).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private MobSpawnType spawnType;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData spawnData, CompoundTag dataTag) {
        spawnType = reason;
        return spawnData;
    }

    /** Forge: how this mob was spawned (null if finalizeSpawn never ran). */
    public MobSpawnType getSpawnType() { return spawnType; }
}
