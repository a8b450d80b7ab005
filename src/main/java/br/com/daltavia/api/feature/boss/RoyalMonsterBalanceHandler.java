/*
 * Adds flat bonuses to four royalvariations mobs and boosts royal_arrow entities fired by the
 * royal skeleton, on the server only. Each PROFILES entry holds a f_22276_ addition and a f_22281_
 * addition; adjust applies them through addOnce, keyed by fixed UUIDs, so the join and
 * finalize-spawn events can both fire without stacking. HIGH priority places these listeners ahead
 * of lower-priority listeners of the same events.
 */
package br.com.daltavia.api.feature.boss;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class RoyalMonsterBalanceHandler {
    private static final UUID HEALTH = UUID.fromString("cae403ea-fb17-4a68-8e7b-9ac9f224b2d9");
    private static final UUID DAMAGE = UUID.fromString("f8c4aa72-b587-4acd-abaa-6d5a52612bf2");
    /**
     * Persistent flag that lets each arrow receive the boost only once, even when it joins a level
     * again.
     */
    private static final String ARROW_MARKER = "daltavia_royal_arrow_balanced";
    private static final ResourceLocation SKELETON = new ResourceLocation("royalvariations", "royal_skeleton");
    private static final ResourceLocation ARROW = new ResourceLocation("royalvariations", "royal_arrow");

    /**
     * Entity types without an entry are left untouched; royal_creeper's 0.0 second value skips the
     * f_22281_ step.
     */
    private static final Map<ResourceLocation, double[]> PROFILES = Map.of(
            new ResourceLocation("royalvariations", "royal_zombie"), new double[]{20.0D, 2.0D},
            SKELETON, new double[]{15.0D, 2.0D},
            new ResourceLocation("royalvariations", "royal_creeper"), new double[]{25.0D, 0.0D},
            new ResourceLocation("royalvariations", "royal_enderman"), new double[]{20.0D, 2.0D});

    private RoyalMonsterBalanceHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity living) {
            adjust(living);
        }
        // Every condition must hold: arrow type royal_arrow, no marker yet, and an m_19749_ result
        // that is present and of type royal_skeleton.
        if (event.getEntity() instanceof AbstractArrow arrow
                && ARROW.equals(ForgeRegistries.ENTITY_TYPES.getKey(arrow.m_6095_()))
                && !arrow.getPersistentData().m_128471_(ARROW_MARKER)
                && arrow.m_19749_() != null
                && SKELETON.equals(ForgeRegistries.ENTITY_TYPES.getKey(arrow.m_19749_().m_6095_()))) {
            // Multiplies m_36789_ by 1.25, e.g. 2.0 becomes 2.5, then sets the marker so the boost
            // cannot repeat.
            arrow.m_36781_(arrow.m_36789_() * 1.25D);
            arrow.getPersistentData().m_128379_(ARROW_MARKER, true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!event.getLevel().m_5776_()) {
            adjust(event.getEntity());
        }
    }

    private static void adjust(LivingEntity entity) {
        double[] profile = PROFILES.get(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
        if (profile == null) {
            return;
        }
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        // The rescale runs only while the HEALTH modifier is absent; addOnce repeats that same
        // check.
        if (health != null && health.m_22111_(HEALTH) == null) {
            // Ratio-preserving rescale: 10 of a maximum of 20, with +20 added, becomes 20 of 40.
            double oldMaximum = Math.max(1.0D, entity.m_21233_());
            double ratio = entity.m_21223_() / oldMaximum;
            addOnce(health, HEALTH, "Daltavia Royal monster health", profile[0]);
            entity.m_21153_((float) Math.max(0.0D, Math.min(entity.m_21233_(), entity.m_21233_() * ratio)));
        }
        // The f_22281_ step is independent of the health check and relies on addOnce for its own
        // once-only guard.
        if (profile[1] > 0.0D) {
            addOnce(entity.m_21051_(Attributes.f_22281_), DAMAGE, "Daltavia Royal monster melee damage", profile[1]);
        }
    }

    /**
     * Adds a flat ADDITION modifier only when the attribute exists and no modifier with this id is
     * present; otherwise does nothing.
     */
    private static void addOnce(AttributeInstance attribute, UUID id, String name, double amount) {
        if (attribute != null && attribute.m_22111_(id) == null) {
            attribute.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }
}
