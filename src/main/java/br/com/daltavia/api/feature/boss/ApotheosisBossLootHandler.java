package br.com.daltavia.api.feature.boss;

import br.com.daltavia.api.feature.progression.ProgressionLootRules;

import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Remove dos drops os itens com afixos do Apotheosis, exceto quando quem morreu é um boss do Apotheosis. */
public final class ApotheosisBossLootHandler {
    private ApotheosisBossLootHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity().getPersistentData().m_128471_("apoth.boss")) {
            return;
        }
        event.getDrops().removeIf(drop -> ProgressionLootRules.hasApotheosisAffixes(drop.m_32055_()));
    }
}
