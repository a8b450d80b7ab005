// Stand-in for Minecraft 1.20.1's AttributeModifier (SRG member names); equal by UUID as in MC.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }
    public String m_22214_() { return name; }
    public double m_22218_() { return amount; }
    public Operation getOperation() { return operation; }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AttributeModifier modifier && id.equals(modifier.id);
    }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }
}
