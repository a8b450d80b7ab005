/*
 * Combines operator status, ownership and arena positions into one decision on corpse access, and
 * requireAccess also tells a refused player why.
 */
package br.com.daltavia.api.feature.coliseum;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Decides who may access corpses in the coliseum. */
public final class CorpseAccessPolicy {
    private CorpseAccessPolicy() {}

    public static boolean permits(boolean operator, boolean owner, boolean history, boolean sameLevel,
            boolean visitorInArena, boolean corpseInArena) {
        // Operators and owners always pass; anyone else needs a non-history request with visitor
        // and corpse both inside an arena on the same level.
        return operator || owner || !history && sameLevel && visitorInArena && corpseInArena;
    }

    public static boolean canAccess(ServerPlayer player, CorpseEntity corpse, boolean history) {
        // With no corpse or no death record, only the level-2 permission check decides.
        if (corpse == null || corpse.getDeath() == null) return player.m_20310_(2);
        boolean owner = player.m_20148_().equals(corpse.getDeath().getPlayerUUID());
        var level = player.m_284548_();
        return permits(player.m_20310_(2), owner, history, corpse.m_9236_() == level,
                ColiseumArenaHandler.isArena(level, player.m_20183_()),
                corpse.m_9236_() instanceof ServerLevel corpseLevel
                        && ColiseumArenaHandler.isArena(corpseLevel, corpse.m_20183_()));
    }

    public static boolean requireAccess(ServerPlayer player, CorpseEntity corpse, boolean history) {
        if (canAccess(player, corpse, history)) return true;
        // The denial message is sent before false is returned, so callers only need to abort.
        player.m_5661_(Component.m_237115_("message.daltavia_api.coliseum.corpse_denied"), true);
        return false;
    }
}
