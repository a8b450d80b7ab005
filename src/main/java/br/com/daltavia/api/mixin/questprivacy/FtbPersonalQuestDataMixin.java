/*
 * Redirects the team lookup inside getOrCreateTeamData(Entity) from getTeamForPlayerID to
 * getPlayerTeamForPlayerID. The quest data fetched or created for an entity is therefore tied to
 * the team that second lookup returns, and an empty result is passed on just as the original
 * call's would be.
 */
package br.com.daltavia.api.mixin.questprivacy;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Optional;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Treat personal FTBTeams identities as the unit for FTBQuests data. */
@Mixin(value = BaseQuestFile.class, remap = false)
public abstract class FtbPersonalQuestDataMixin {
    @Redirect(
            method = "getOrCreateTeamData(Lnet/minecraft/world/entity/Entity;)Ldev/ftb/mods/ftbquests/quest/TeamData;",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/TeamManager;getTeamForPlayerID(Ljava/util/UUID;)Ljava/util/Optional;"))
    private Optional<Team> daltaviaApi$usePersonalTeam(TeamManager manager, UUID playerId) {
        return manager.getPlayerTeamForPlayerID(playerId);
    }
}
