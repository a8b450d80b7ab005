// Stand-in for Minecraft 1.20.1's FireworkRocketItem.
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) { super(properties); }
}
