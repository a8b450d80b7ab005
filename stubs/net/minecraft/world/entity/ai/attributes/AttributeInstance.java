// Stand-in for Minecraft 1.20.1's AttributeInstance (SRG member names): value = base + modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanentModifiers = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    /**
     * Gives a list in insertion order, while Minecraft's getModifiers returns a set.
     */
    public List<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void m_22125_(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanentModifiers.add(modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        modifiers.remove(modifier.m_22209_());
        permanentModifiers.remove(modifier);
    }

    public void m_22120_(UUID id) {
        AttributeModifier modifier = m_22111_(id);
        if (modifier != null) m_22130_(modifier);
    }

    /**
     * Recomputed on every call, while Minecraft caches the value and recalculates only after a
     * base or modifier change.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) base += modifier.m_22218_();
        }
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * modifier.m_22218_();
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0D + modifier.m_22218_();
        }
        return attribute.sanitizeValue(value);
    }
}
