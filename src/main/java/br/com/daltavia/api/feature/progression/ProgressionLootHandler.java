package br.com.daltavia.api.feature.progression;

import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Aplica regras de segurança nos eventos de drops, craft e abertura de containers.
 */
public final class ProgressionLootHandler {

    private ProgressionLootHandler() {
    }

    /**
     * Remove itens proibidos dos drops e limita encantamentos após morte de entidades.
     *
     * @param event evento de drops da entidade
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        // Filtering runs before clamping, so forbidden stacks are dropped and not rewritten.
        // LOWEST priority lets drops added by other listeners be filtered too.
        event.getDrops().removeIf(drop -> ProgressionLootRules.isForbiddenLoot(drop.m_32055_()));
        // Each remaining stack is changed in place. The drop list itself is not replaced.
        event.getDrops().forEach(drop -> ProgressionLootRules.clampEnchantments(drop.m_32055_()));
    }

    /**
     * Aplica clamp de encantamentos após reparos em bigorna.
     *
     * @param event evento de reparo de bigorna
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAnvilRepair(AnvilRepairEvent event) {
        ProgressionLootRules.clampEnchantments(event.getOutput());
    }

    /**
     * Aplica clamp de encantamentos após craft manual de itens.
     *
     * @param event evento de item craftado
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ProgressionLootRules.clampEnchantments(event.getCrafting());
    }

    /**
     * Esvazia os slots do container aberto (fora do inventário do jogador) que contêm itens proibidos.
     *
     * @param event evento de abertura de container
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // The client side returns early, so slots are only emptied on the server.
        if (event.getEntity().m_9236_().f_46443_) return; // Apenas Servidor
        
        // Slots backed by the player's own inventory are left alone, so forbidden items the player
        // already carries survive. Only the opened container's slots are emptied.
        event.getContainer().f_38839_.stream()
                .filter(slot -> slot.f_40218_ != event.getEntity().m_150109_()) // Ignora o inventário do jogador
                .filter(slot -> ProgressionLootRules.isForbiddenLoot(slot.m_7993_()))
                .forEach(slot -> slot.m_5852_(ItemStack.f_41583_));
    }

    /**
     * Remove itens proibidos de item frames recém adicionados ao mundo.
     *
     * @param event evento de entrada de entidade no nível
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client-side frames are skipped, so only the server clears the frame's item.
        if (event.getLevel().f_46443_) return; // Apenas no Servidor
        if (event.getEntity() instanceof ItemFrame frame) {
            if (ProgressionLootRules.isForbiddenLoot(frame.m_31822_())) {
                frame.m_31805_(ItemStack.f_41583_);
            }
        }
    }


}
