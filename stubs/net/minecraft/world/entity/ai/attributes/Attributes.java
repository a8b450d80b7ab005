// Stand-in for Minecraft 1.20.1's Attributes (SRG field names; registered in BuiltInRegistries.ATTRIBUTE).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0D, 1.0D, 1024.0D); // MAX_HEALTH
    /**
     * Minecraft's default is (double) 0.7F, just under this 0.7D.
     */
    public static final Attribute MOVEMENT_SPEED = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D); // ATTACK_DAMAGE
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0D, 0.0D, 1024.0D); // ATTACK_SPEED

    private static Attribute register(String id, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name." + id, defaultValue, min, max);
        BuiltInRegistries.ATTRIBUTE.register(new ResourceLocation("minecraft", id), attribute);
        return attribute;
    }
}
