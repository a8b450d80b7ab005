// Stand-in for Minecraft 1.20.1's Structure (a plain class a run/test creates and registers in the STRUCTURE registry).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    public Structure() {
    }
}
