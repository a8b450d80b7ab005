// Stand-in for Minecraft 1.20.1's client Particle: only the type (no rendering here).
package net.minecraft.client.particle;

public abstract class Particle {
}
