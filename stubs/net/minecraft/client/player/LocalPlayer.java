// Stand-in for Minecraft 1.20.1's client LocalPlayer: the player the client plays as.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private int permissionLevel;

    // Stand-in ctor: there is no client world here, so the player lives in the level it is given.
    public LocalPlayer(Level level, GameProfile profile) { super(level, profile); }

    // Stand-in: the operator level the server sent to this client.
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override
    public int permissionLevel() { return permissionLevel; }
}
