// Stand-in for Vampirism's IFactionPlayer: a player's side of one faction.
package de.teamlapen.vampirism.api.entity.player;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.player.actions.IActionHandler;

import net.minecraft.world.entity.player.Player;

public interface IFactionPlayer<T> {
    Player getRepresentingPlayer();

    IFaction<?> getFaction();

    IActionHandler<T> getActionHandler();
}
