package br.com.daltavia.api.feature.spawn;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.event.ActionEvent;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge listeners, all at highest priority, that stop players in the lobby dimension from using
 * Vampirism faction actions. Activation events are cancelled. Update events for running actions
 * are denied with the override-deactivation flag set. On login or dimension change, any active
 * actions are deactivated through the player's faction handler. LobbyPowerPolicy decides which
 * players count as being in the lobby.
 */
public final class LobbyFactionPowerHandler {
    private LobbyFactionPowerHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onActionActivated(ActionEvent.ActionActivatedEvent event) {
        if (LobbyPowerPolicy.powersBlocked(event.getFactionPlayer().getRepresentingPlayer())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onActionUpdate(ActionEvent.ActionUpdateEvent event) {
        if (LobbyPowerPolicy.powersBlocked(event.getFactionPlayer().getRepresentingPlayer())) {
            event.setResult(Event.Result.DENY);
            event.setOverrideDeactivation(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        deactivateLobbyActions(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        deactivateLobbyActions(event.getEntity());
    }

    private static void deactivateLobbyActions(Player player) {
        // Acts only on the server side and only when the player's current level is the lobby, so
        // moving to any other dimension does nothing. If either optional is empty, such as for a
        // player with no current faction, nothing happens.
        if (player.m_9236_().f_46443_ || !LobbyPowerPolicy.powersBlocked(player)) {
            return;
        }

        VampirismAPI.getFactionPlayerHandler(player).ifPresent(handler -> handler.getCurrentFactionPlayer()
                .ifPresent(faction -> faction.getActionHandler().deactivateAllActions()));
    }
}
