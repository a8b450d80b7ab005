// Stand-in for Minecraft 1.20.1's EntityType (SRG member names); vanilla types registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", new EntityType<>(ItemFrame::new, MobCategory.MISC, 0.5F, 0.5F));
    public static final EntityType<Arrow> ARROW = register("arrow", new EntityType<>(Arrow::new, MobCategory.MISC, 0.5F, 0.5F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", new EntityType<>(EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F));
    public static final EntityType<WitherBoss> WITHER = register("wither", new EntityType<>(WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    /** Stand-in ctor (also for other mods' types in a run/test); factory null = cannot be created. */
    public EntityType(EntityFactory<T> factory, MobCategory category) { this(factory, category, 0.6F, 1.8F); }

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory m_20674_() { return category; }
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.f_256780_.isInTag(tag, this); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        // An unregistered type gets "entity.unregistered" here. Minecraft's defaulted entity type
        // registry would hand back its default key and so give that type's id instead.
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
