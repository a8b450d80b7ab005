// Stand-in for Minecraft 1.20.1's MobEffects: the vanilla effects the mod names (+ haste/mining fatigue),
// registered under vanilla ids with their vanilla attribute modifiers.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Registers a few vanilla effects in field order; only the modifier-carrying ones do anything,
 * since the MobEffect stub has no per-tick effect, so regeneration here never heals, unlike
 * vanilla.
 */
public final class MobEffects {
    public static final MobEffect f_19596_ = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 3402751))
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2F,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect DIG_SPEED = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 14270531))
            .addAttributeModifier(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1F,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 4866583))
            .addAttributeModifier(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1F,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    // Strength: +3 attack damage per level (vanilla AttackDamageMobEffect).
    public static final MobEffect f_19600_ = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 16762624) {
        @Override
        public double m_7048_(int amplifier, AttributeModifier modifier) {
            return 3.0 * (amplifier + 1);
        }
    }).addAttributeModifier(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 0.0,
            AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19603_ = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 2293580));
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 13458603));
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 9520880));
    public static final MobEffect f_19607_ = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 14981690));
    public static final MobEffect f_19608_ = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 3035801));
    public static final MobEffect f_19611_ = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 2039713));
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 13565951));

    private MobEffects() {
    }

    private static MobEffect register(String id, MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation(id), effect);
    }
}
