// Stand-in for Minecraft 1.20.1's LivingEntity (SRG member names; Forge damage/death events).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private boolean dead;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        defineAttributes();
        health = m_21233_();
    }

    /** Stand-in for MC's per-type default attribute suppliers; subclasses add theirs after super. */
    protected void defineAttributes() {
        defineAttribute(Attributes.f_22276_, 20.0D);
        defineAttribute(Attributes.MOVEMENT_SPEED, 0.7D);
    }

    /** Stand-in: gives this entity the attribute with the given base value. */
    public AttributeInstance defineAttribute(Attribute attribute, double baseValue) {
        AttributeInstance instance = attributes.computeIfAbsent(attribute, AttributeInstance::new);
        instance.setBaseValue(baseValue);
        return instance;
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }

    public float m_21233_() {
        AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
        return maxHealth == null ? 0.0F : (float) maxHealth.getValue();
    }

    @Override
    public boolean m_6084_() { return !isRemoved() && health > 0.0F; }
    public boolean m_21224_() { return health <= 0.0F; }

    /** Stand-in tick: ages the entity and runs its effects down, removing expired ones. */
    @Override
    public void tick() {
        super.tick();
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance effect = it.next();
            if (!effect.tick()) {
                it.remove();
                updateEffectModifiers(effect, false);
            }
        }
        if (health > m_21233_()) m_21153_(m_21233_());
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        // A weaker effect, or an equal one that does not last longer, is simply refused. Minecraft
        // keeps a weaker but longer effect hidden and resumes it when the stronger one ends. No
        // Forge effect events are posted here either.
        if (old != null && (effect.m_19564_() < old.m_19564_()
                || effect.m_19564_() == old.m_19564_() && effect.getDuration() <= old.getDuration())) return false;
        if (old != null) updateEffectModifiers(old, false);
        activeEffects.put(effect.m_19544_(), effect);
        updateEffectModifiers(effect, true);
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        updateEffectModifiers(removed, false);
        if (health > m_21233_()) m_21153_(m_21233_());
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    // As MobEffect.addAttributeModifiers/removeAttributeModifiers: one modifier per template UUID.
    private void updateEffectModifiers(MobEffectInstance instance, boolean add) {
        MobEffect effect = instance.m_19544_();
        for (Map.Entry<Attribute, AttributeModifier> entry : effect.m_19485_().entrySet()) {
            AttributeInstance attribute = m_21051_(entry.getKey());
            if (attribute == null) continue;
            AttributeModifier template = entry.getValue();
            attribute.m_22130_(template);
            if (add) {
                attribute.m_22125_(new AttributeModifier(template.m_22209_(), template.m_22214_() + " " + instance.m_19564_(),
                        effect.m_7048_(instance.m_19564_(), template), template.getOperation()));
            }
        }
    }

    // ---- damage and death ----

    /** Stand-in for MC's hurt: LivingAttackEvent, LivingHurtEvent, LivingDamageEvent, then death at 0 health. */
    public boolean hurt(DamageSource source, float amount) {
        LivingAttackEvent attack = new LivingAttackEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(attack);
        if (attack.isCanceled() || m_9236_().f_46443_ || m_21224_()) return false;
        // Nothing reduces the amount between the events: there is no hurt cooldown, armor,
        // enchantment protection, absorption or shield blocking as in Minecraft, so repeated hits
        // in one tick each land in full.
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(hurt);
        float damage = hurt.isCanceled() ? 0.0F : hurt.getAmount();
        if (damage > 0.0F) {
            LivingDamageEvent event = new LivingDamageEvent(this, source, damage);
            MinecraftForge.EVENT_BUS.post(event);
            damage = event.isCanceled() ? 0.0F : event.getAmount();
            if (damage != 0.0F) m_21153_(health - damage);
        }
        if (m_21224_()) die(source);
        return true;
    }

    @Override
    public void m_6074_() { hurt(new DamageSource("genericKill", null), Float.MAX_VALUE); }

    protected void die(DamageSource source) {
        LivingDeathEvent death = new LivingDeathEvent(this, source);
        MinecraftForge.EVENT_BUS.post(death);
        if (death.isCanceled() || isRemoved() || dead) return;
        dead = true;
        // Players get no drops at all here, whereas Minecraft's death loot for a player spills its
        // inventory unless keepInventory is on. Nothing removes the dead entity afterwards, while
        // Minecraft removes it after a twenty-tick death animation.
        if (!(this instanceof Player)) dropAllDeathLoot(source);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, false);
        MinecraftForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) drops.forEach(drop -> m_9236_().m_7967_(drop));
    }

    public boolean m_21255_() { return getSharedFlag(7); }
}
