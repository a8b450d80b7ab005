/*
 * Food item that, after normal eating finishes, passes server-side players to
 * PrimordialDaltaviaHandler.consume. It also adds two translated tooltip lines and returns true
 * from m_5812_ for every stack.
 */
package br.com.daltavia.api.feature.primordial;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class PrimordialDaltaviaItem extends Item {

    public PrimordialDaltaviaItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The parent result is computed first and returned unchanged, so consume runs after the
        // stack has been eaten. Client-side calls skip consume.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            PrimordialDaltaviaHandler.consume(player);
        }
        return result;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.daltavia_api.primordial_daltavia").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.daltavia_api.primordial_daltavia.warning").m_130940_(ChatFormatting.DARK_RED));
    }
}
