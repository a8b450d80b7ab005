// Stand-in for Minecraft 1.20.1's MobEffectInstance (SRG member names).
package net.minecraft.world.effect;

/**
 * Effect with a countdown duration.
 */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19564_() { return amplifier; }
    public int getDuration() { return duration; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }

    // One tick passes; false once the effect has run out.
    public boolean tick() {
        // Applies nothing to any entity, and -1, vanilla's infinite duration, expires at once
        // here.
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
