/*
 * Reroutes three team-related steps of ServerQuestFile toward the team from
 * getPlayerTeamForPlayerID: the login team, the lookup in isPlayerOnTeam, and the team-change
 * handler, which is cancelled outright. Together they keep a player's quest data on that one team
 * regardless of team change events.
 */
package br.com.daltavia.api.mixin.questprivacy;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;

import java.util.Optional;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keep each player's quest data bound to their personal team. */
@Mixin(value = ServerQuestFile.class, remap = false)
public abstract class ServerQuestFileMixin {
    /** Use the player's personal team on login, falling back to the event's team. */
    @Redirect(method = "playerLoggedIn",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/event/PlayerLoggedInAfterTeamEvent;getTeam()Ldev/ftb/mods/ftbteams/api/Team;"))
    private Team daltaviaApi$personalTeamOnLogin(PlayerLoggedInAfterTeamEvent event) {
        TeamManager manager = FTBTeamsAPI.api().getManager();
        // The player's UUID picks the team, and the event's own team is fetched only when that
        // lookup comes back empty.
        return manager.getPlayerTeamForPlayerID(event.getPlayer().m_20148_())
                .orElseGet(event::getTeam);
    }

    @Redirect(method = "isPlayerOnTeam",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/TeamManager;getTeamForPlayerID(Ljava/util/UUID;)Ljava/util/Optional;"))
    private Optional<Team> daltaviaApi$personalMembership(TeamManager manager, UUID playerId) {
        // Uses the same lookup as the getOrCreateTeamData redirect, so membership checks and
        // stored quest data agree on one team.
        return manager.getPlayerTeamForPlayerID(playerId);
    }

    /** Skips FTBQuests' team-change handling so each player keeps their existing quest data. */
    @Inject(method = "playerChangedTeam", at = @At("HEAD"), cancellable = true)
    private void daltaviaApi$keepPersonalQuestData(PlayerChangedTeamEvent event, CallbackInfo ci) {
        // Cancelling at HEAD means none of the original method body runs, for any team change.
        ci.cancel();
    }
}
