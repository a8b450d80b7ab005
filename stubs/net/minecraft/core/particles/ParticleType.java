// Stand-in for Minecraft 1.20.1's ParticleType.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * Never read back here, unlike Minecraft's getOverrideLimiter.
     */
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

}
