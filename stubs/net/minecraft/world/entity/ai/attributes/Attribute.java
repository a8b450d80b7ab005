// Stand-in for Minecraft 1.20.1's Attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return value; }
    public String getDescriptionId() { return descriptionId; }

    @Override
    public String toString() { return descriptionId; }
}
