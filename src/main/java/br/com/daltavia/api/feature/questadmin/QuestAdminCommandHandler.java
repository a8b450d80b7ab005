/*
 * Adds an operator command, missoes max, that force-completes each quest the target has not
 * finished yet, for the player running it or for a named player. Both branches of the command tree
 * end in completeAll. completeAll walks every quest inside the player's quest context and
 * force-progresses each unfinished one. It then marks the team data dirty, saves it and reports
 * how many quests it completed.
 */
package br.com.daltavia.api.feature.questadmin;

import br.com.daltavia.api.feature.questendgame.EndgameStoryGate;

import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class QuestAdminCommandHandler {
    private QuestAdminCommandHandler() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so it gates both the bare max form and
        // the player-argument form.
        dispatcher.register(Commands.m_82127_("missoes")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("max")
                        .executes(context -> completeAll(context.getSource(),
                                context.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> completeAll(context.getSource(),
                                        EntityArgument.m_91474_(context, "player"))))));
    }

    /**
     * Returns the number of quests newly completed, and Brigadier uses that as the command result;
     * already finished quests add nothing, so a second run returns 0.
     */
    private static int completeAll(final CommandSourceStack source, final ServerPlayer player) {
        final ServerQuestFile questFile = ServerQuestFile.INSTANCE;
        // With no quest file there is no team data to change, so the command reports failure and
        // returns 0.
        if (questFile == null) {
            source.m_81352_(Component.m_237115_("message.daltavia_api.quests.unavailable"));
            return 0;
        }

        final TeamData teamData = questFile.getOrCreateTeamData(player);
        // An AtomicInteger holds the count because the lambda below cannot reassign a local
        // variable.
        final AtomicInteger completed = new AtomicInteger();
        questFile.withPlayerContext(player, () -> questFile.forAllQuests(quest -> {
            // The final story quest is left out; it is granted by the endgame story handler.
            if (quest.getId() == EndgameStoryGate.FINAL_QUEST_ID
                    || quest.isCompletedRaw(teamData)) {
                return;
            }

            final ProgressChange progressChange =
                    new ProgressChange(questFile, quest, player.m_20148_());
            quest.forceProgress(teamData, progressChange);
            completed.incrementAndGet();
        }));

        // Progress was forced for the team, so the data is marked dirty before saveIfChanged is
        // asked to persist it.
        teamData.markDirty();
        teamData.saveIfChanged();
        source.m_288197_(() -> Component.m_237110_("message.daltavia_api.quests.max_completed",
                player.m_5446_(), completed.get()), true);
        return completed.get();
    }
}
