// Stand-in for Minecraft 1.20.1's BookItem.
package net.minecraft.world.item;

public class BookItem extends Item {
    public BookItem(Properties properties) { super(properties); }
}
