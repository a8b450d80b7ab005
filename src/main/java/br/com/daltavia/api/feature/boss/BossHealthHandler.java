/*
 * Scales the f_22276_ attribute of bosses and minibosses when an entity joins a level or finishes
 * spawning. adjustHealth sends the ids in ENDER_DRAGONS to normalizeEnderDragon, which targets a
 * fixed 5000, and sends any other entity that isBossOrMiniboss accepts to a single MULTIPLY_TOTAL
 * modifier of 1.0, which doubles the total. Both paths record the current-to-maximum ratio first
 * and restore it afterwards, so an entity at half stays at half. Fixed modifier UUIDs keep
 * repeated events from stacking: the boss path skips when its modifier exists, and the dragon path
 * removes and re-adds its own.
 */
package br.com.daltavia.api.feature.boss;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class BossHealthHandler {
    private static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("daltavia_api", "bosses"));
    private static final TagKey<EntityType<?>> MINIBOSSES = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("daltavia_api", "minibosses"));
    /**
     * The presence of this modifier marks an entity as already doubled.
     */
    private static final UUID DOUBLE_HEALTH_UUID = UUID.fromString("edb65bee-d063-4f81-a1cb-e115c447b35e");
    private static final UUID DRAGON_HEALTH_UUID = UUID.fromString("6d852b39-3357-4373-89f8-8c1013762798");
    private static final double ENDER_DRAGON_HEALTH = 5000.0D;
    /**
     * Matched exactly against the registry key; these ids take the dragon path and are never
     * doubled.
     */
    public static final Set<ResourceLocation> ENDER_DRAGONS = Set.of(
            new ResourceLocation("minecraft", "ender_dragon"),
            new ResourceLocation("bbv", "the_ender_dragon"),
            new ResourceLocation("bbv", "the_ender_dragonoverworld"));

    private BossHealthHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity entity) {
            adjustHealth(entity);
        }
    }

    /**
     * No level check here because adjustHealth repeats it; whichever event fires second finds the
     * modifier already in place.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        adjustHealth(event.getEntity());
    }

    private static void adjustHealth(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityId == null) {
            return;
        }

        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }

        if (ENDER_DRAGONS.contains(entityId)) {
            normalizeEnderDragon(entity, maxHealth);
        } else if (isBossOrMiniboss(entity) && maxHealth.m_22111_(DOUBLE_HEALTH_UUID) == null) {
            // The maximum is floored at 1 so a zero maximum cannot cause division by zero.
            double oldMaximum = Math.max(1.0D, entity.m_21233_());
            double healthRatio = entity.m_21223_() / oldMaximum;
            // MULTIPLY_TOTAL with 1.0 multiplies the total by (1 + 1.0), e.g. 300 becomes 600.
            maxHealth.m_22125_(new AttributeModifier(
                    DOUBLE_HEALTH_UUID, "Daltavia doubled boss health", 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            restoreHealthRatio(entity, healthRatio);
        }
    }

    private static boolean isBossOrMiniboss(LivingEntity entity) {
        // Checks run from most explicit to broadest: type tags, then the two persistent flags,
        // then name substrings, then any boss-like persistent key.
        if (entity.m_6095_().m_204039_(BOSSES) || entity.m_6095_().m_204039_(MINIBOSSES)) {
            return true;
        }

        if (entity.getPersistentData().m_128471_("apoth.boss") || entity.getPersistentData().m_128471_("apoth.miniboss")) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // A missing registry key gives an empty path that matches nothing, leaving only the class
        // name to test.
        String path = id == null ? "" : id.m_135815_().toLowerCase(Locale.ROOT);
        String className = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (path.contains("miniboss") || path.contains("boss")
                || className.contains("miniboss") || className.contains("boss")) {
            return true;
        }

        // Last resort: any persistent key whose lowercase form contains "boss" and that reads true
        // through m_128471_.
        return entity.getPersistentData().m_128431_().stream()
                .filter(key -> {
                    String normalized = key.toLowerCase(Locale.ROOT);
                    return normalized.contains("boss") || normalized.contains("miniboss");
                })
                .anyMatch(key -> entity.getPersistentData().m_128471_(key));
    }

    private static void normalizeEnderDragon(LivingEntity entity, AttributeInstance maxHealth) {
        double oldMaximum = Math.max(1.0D, entity.m_21233_());
        double healthRatio = entity.m_21223_() / oldMaximum;
        // Both modifiers are removed before measuring, so unmodifiedMaximum excludes this
        // handler's earlier changes and repeated calls do not compound.
        removeModifier(maxHealth, DOUBLE_HEALTH_UUID);
        removeModifier(maxHealth, DRAGON_HEALTH_UUID);
        double unmodifiedMaximum = Math.max(1.0D, entity.m_21233_());
        // Chosen so the MULTIPLY_TOTAL result lands on 5000: a total of 200 gives 5000/200 - 1 =
        // 24, and 200 * (1 + 24) = 5000; a total above 5000 gives a negative multiplier that
        // lowers it.
        double multiplier = (ENDER_DRAGON_HEALTH / unmodifiedMaximum) - 1.0D;
        maxHealth.m_22125_(new AttributeModifier(
                DRAGON_HEALTH_UUID, "Daltavia Ender Dragon health", multiplier, AttributeModifier.Operation.MULTIPLY_TOTAL));
        restoreHealthRatio(entity, healthRatio);
    }

    private static void removeModifier(AttributeInstance attribute, UUID id) {
        AttributeModifier modifier = attribute.m_22111_(id);
        if (modifier != null) {
            attribute.m_22130_(modifier);
        }
    }

    /**
     * Clamps the result to between 0 and maximum; a ratio of 0.5 against a new maximum of 600 sets
     * 300.
     */
    private static void restoreHealthRatio(LivingEntity entity, double ratio) {
        double maximum = entity.m_21233_();
        entity.m_21153_((float) Math.max(0.0D, Math.min(maximum, maximum * ratio)));
    }
}
