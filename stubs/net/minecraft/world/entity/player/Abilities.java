// Stand-in for Minecraft 1.20.1's Abilities (SRG field names for the fields the mod uses).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean instabuild;
    public boolean mayBuild = true;

    @Override
    public String toString() {
        return "Abilities{mayfly=" + f_35936_ + ", flying=" + f_35935_ + ", instabuild=" + instabuild + ", invulnerable=" + invulnerable + "}";
    }
}
