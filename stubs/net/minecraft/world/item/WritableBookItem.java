// Stand-in for Minecraft 1.20.1's WritableBookItem.
package net.minecraft.world.item;

public class WritableBookItem extends Item {
    public WritableBookItem(Properties properties) { super(properties); }
}
