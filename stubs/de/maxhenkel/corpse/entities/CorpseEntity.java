// Stand-in for Corpse's CorpseEntity: a corpse in the world holding a player's death.
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    public static final EntityType<CorpseEntity> TYPE =
            new EntityType<>((type, level) -> new CorpseEntity(level, null), MobCategory.MISC, 2.0F, 0.5F);

    private final Death death;

    public CorpseEntity(Level level, Death death) {
        super(TYPE, level);
        this.death = death;
    }

    public Death getDeath() { return death; }
}
