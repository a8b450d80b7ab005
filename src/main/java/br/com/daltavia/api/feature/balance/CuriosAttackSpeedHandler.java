/*
 * Removes every positive-amount f_22283_ modifier from Curios attribute modifier events at LOWEST
 * priority, with none of the id or name exemptions that removeBonus applies to items.
 */
package br.com.daltavia.api.feature.balance;

import java.util.ArrayList;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;

public final class CuriosAttackSpeedHandler {
    private CuriosAttackSpeedHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCurioModifiers(CurioAttributeModifierEvent event) {
        // Loops over a copy because removeModifier mutates the event's list; zero and negative
        // amounts are kept.
        for (AttributeModifier modifier : new ArrayList<>(event.getModifiers().get(Attributes.f_22283_))) {
            if (modifier.m_22218_() > 0.0) {
                event.removeModifier(Attributes.f_22283_, modifier);
            }
        }
    }
}
