// Stand-in for Minecraft 1.20.1's MobEffect (SRG member names).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Effect whose attribute modifiers are scaled by amplifier plus one.
 */
public class MobEffect {
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    // Call after registering: the modifier is named after the effect's description id, as in vanilla.
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        // The name is fixed here, unlike vanilla's lazy description id; before registration it
        // stays effect.unregistered.
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getDescriptionId(), amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> m_19485_() { return attributeModifiers; }
    public double m_7048_(int amplifier, AttributeModifier modifier) { return modifier.m_22218_() * (amplifier + 1); }
    public int getColor() { return color; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() { return getDescriptionId(); }
}
