// Stand-in for Forge 1.20.1's MobSpawnEvent (+ FinalizeSpawn).
package net.minecraftforge.event.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevelAccessor getLevel() { return level; }

    /** Before Mob.finalizeSpawn: cancel skips finalizeSpawn; setSpawnCancelled(true) also drops the spawn. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final DifficultyInstance difficulty;
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                             MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
            // Position, spawn data and spawn tag are dropped and difficulty has no getter, unlike
            // Forge's event, which exposes all of them.
            super(mob, level);
            this.difficulty = difficulty;
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
