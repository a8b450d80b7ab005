// Stand-in for Vampirism's FactionPlayerHandler: a player's faction and that faction's actions.
package de.teamlapen.vampirism.entity.factions;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.actions.IActionHandler;
import de.teamlapen.vampirism.api.event.ActionEvent;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

public final class FactionPlayerHandler {
    private final Player player;
    private FactionPlayer current;

    public FactionPlayerHandler(Player player) { this.player = player; }

    public Optional<? extends IFactionPlayer<?>> getCurrentFactionPlayer() { return Optional.ofNullable(current); }

    // Joins the faction (null leaves it); the old faction's actions end.
    public void joinFaction(IFaction<?> faction) {
        if (current != null) current.deactivateAllActions();
        current = faction == null ? null : new FactionPlayer(faction);
    }

    private final class FactionPlayer implements IFactionPlayer<Object>, IActionHandler<Object> {
        private final IFaction<?> faction;
        private final Set<ResourceLocation> active = new LinkedHashSet<>();

        FactionPlayer(IFaction<?> faction) { this.faction = faction; }

        @Override
        public Player getRepresentingPlayer() { return player; }

        @Override
        public IFaction<?> getFaction() { return faction; }

        @Override
        public IActionHandler<Object> getActionHandler() { return this; }

        @Override
        public void deactivateAllActions() { active.clear(); }

        @Override
        public boolean isActionActive(ResourceLocation action) { return active.contains(action); }

        @Override
        public boolean activateAction(ResourceLocation action) {
            // Only a cancelled ActionActivatedEvent blocks activation here; Vampirism's handler
            // also checks things such as cooldowns and whether the action is unlocked.
            return !MinecraftForge.EVENT_BUS.post(new ActionEvent.ActionActivatedEvent(this, action)) && active.add(action);
        }
    }
}
