// Stand-in for Minecraft 1.20.1's GameType.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void updatePlayerAbilities(Abilities abilities) {
        if (this == CREATIVE) {
            abilities.f_35936_ = true;
            abilities.instabuild = true;
            abilities.invulnerable = true;
        } else if (this == SPECTATOR) {
            abilities.f_35936_ = true;
            abilities.instabuild = false;
            abilities.invulnerable = true;
            abilities.f_35935_ = true;
        } else {
            abilities.f_35936_ = false;
            abilities.instabuild = false;
            abilities.invulnerable = false;
            abilities.f_35935_ = false;
        }
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
