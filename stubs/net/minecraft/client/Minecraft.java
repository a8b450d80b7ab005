// Stand-in for Minecraft 1.20.1's client singleton (SRG member names): the local player and the options.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public final Options f_91066_ = new Options();

    private Minecraft() {
    }

    public static Minecraft m_91087_() { return INSTANCE; }
}
