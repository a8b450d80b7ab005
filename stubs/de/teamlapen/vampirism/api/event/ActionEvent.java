// Stand-in for Vampirism's ActionEvent (Forge events about faction actions).
package de.teamlapen.vampirism.api.event;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ActionEvent extends Event {
    private final IFactionPlayer<?> factionPlayer;
    private final ResourceLocation action;

    protected ActionEvent(IFactionPlayer<?> factionPlayer, ResourceLocation action) {
        this.factionPlayer = factionPlayer;
        this.action = action;
    }

    public IFactionPlayer<?> getFactionPlayer() { return factionPlayer; }

    public ResourceLocation getAction() { return action; }

    // Posted before an action activates; cancel to prevent it.
    @Cancelable
    public static class ActionActivatedEvent extends ActionEvent {
        public ActionActivatedEvent(IFactionPlayer<?> factionPlayer, ResourceLocation action) {
            super(factionPlayer, action);
        }
    }

    // Posted for each update of an active lasting action (no action ticking here: a run/test posts it).
    @Event.HasResult
    public static class ActionUpdateEvent extends ActionEvent {
        private boolean overrideDeactivation;

        public ActionUpdateEvent(IFactionPlayer<?> factionPlayer, ResourceLocation action) {
            super(factionPlayer, action);
        }

        public void setOverrideDeactivation(boolean overrideDeactivation) {
            this.overrideDeactivation = overrideDeactivation;
        }

        public boolean shouldOverrideDeactivation() { return overrideDeactivation; }
    }
}
