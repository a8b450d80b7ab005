/*
 * Removes positive f_22283_ modifiers from two sources: the modifiers an item supplies through
 * ItemAttributeModifierEvent, and, at the END phase of each player tick, the modifiers contributed
 * by the player's active effects. removeBonus holds the keep-or-remove rule for item modifiers
 * only. Both listeners use LOWEST priority, so they run after higher-priority listeners of the
 * same events have added their modifiers.
 */
package br.com.daltavia.api.feature.balance;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class AttackSpeedBalanceHandler {
    /**
     * Modifiers carrying this id are never removed by removeBonus, whatever their amount.
     */
    private static final UUID WEAPON_TIMING = UUID.fromString("fa233e1c-4180-4865-b01b-bcce9785aca3");

    private AttackSpeedBalanceHandler() {
    }

    /**
     * True only for a positive amount whose id is not WEAPON_TIMING and, when affixArmor is true,
     * whose name lacks the "affix:" prefix; e.g. amount 0.1, another id, name "affix:x" and
     * affixArmor true gives false, so that modifier stays.
     */
    public static boolean removeBonus(double amount, UUID id, String name, boolean affixArmor) {
        return amount > 0.0
                && !WEAPON_TIMING.equals(id)
                && (!affixArmor || !name.startsWith("affix:"));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemModifiers(ItemAttributeModifierEvent event) {
        // All four checks must pass; the m_41782_ check comes before m_41783_, so the chained
        // m_128441_ lookup runs only after it succeeds.
        boolean affixArmor = event.getSlotType().m_20743_() == EquipmentSlot.Type.ARMOR
                && event.getItemStack().m_41720_() instanceof ArmorItem
                && event.getItemStack().m_41782_()
                && event.getItemStack().m_41783_().m_128441_("affix_data");

        // Iterates a copy because removeModifier changes the event's own modifier list during the
        // loop.
        for (AttributeModifier modifier : new ArrayList<>(event.getModifiers().get(Attributes.f_22283_))) {
            if (removeBonus(modifier.m_22218_(), modifier.m_22209_(), modifier.m_22214_(), affixArmor)) {
                event.removeModifier(Attributes.f_22283_, modifier);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and nothing runs when the player's level has f_46443_
        // set.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        AttributeInstance attribute = event.player.m_21051_(Attributes.f_22283_);
        if (attribute == null) {
            return;
        }

        // For each active effect, its f_22283_ modifier is removed from the player by UUID when
        // m_7048_, given the effect's m_19564_ value, yields a positive amount; the removal
        // repeats on every tick the effect stays active.
        for (MobEffectInstance active : event.player.m_21220_()) {
            AttributeModifier modifier = active.m_19544_().m_19485_().get(Attributes.f_22283_);
            if (modifier != null && active.m_19544_().m_7048_(active.m_19564_(), modifier) > 0.0) {
                attribute.m_22120_(modifier.m_22209_());
            }
        }
    }
}
