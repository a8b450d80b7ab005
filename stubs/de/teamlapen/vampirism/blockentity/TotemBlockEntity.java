// Stand-in for Vampirism's TotemBlockEntity: the controlling/capturing/forced faction of a village totem.
package de.teamlapen.vampirism.blockentity;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public class TotemBlockEntity extends BlockEntity {
    private static final ResourceLocation TOTEM_BASE = new ResourceLocation("vampirism", "totem_base");
    private static final Set<TotemBlockEntity> LOADED = Collections.newSetFromMap(new WeakHashMap<>());

    static {
        // Totems tick on the server: status every 20 ticks, a forced faction once its timer runs out
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, event -> {
            // Ticks come from a Forge server tick listener over every loaded totem, whereas
            // Vampirism ticks totems through the top block's block entity ticker.
            if (event.phase == TickEvent.Phase.END) new ArrayList<>(LOADED).forEach(TotemBlockEntity::serverTick);
        });
    }

    private IFaction<?> controllingFaction;
    private IFaction<?> capturingFaction;
    private IFaction<?> forcedFaction;
    private int forcedFactionTimer;
    private boolean factionFromBlock;
    private int ticks;
    private AABB villageArea;

    public TotemBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        LOADED.add(this);
    }

    private void serverTick() {
        Level level = m_58904_();
        if (level == null || level.f_46443_ || level.m_7702_(m_58899_()) != this) return;
        if (forcedFactionTimer > 0) forcedFactionTimer--;
        if (forcedFaction != null && forcedFactionTimer == 0 || ++ticks % 20 == 0) updateTileStatus();
    }

    // Checks the totem is whole; a generated totem takes its top block's faction; a due forced faction captures it.
    public void updateTileStatus() {
        if (!checkTileStatus()) return;
        if (!factionFromBlock) {
            factionFromBlock = true;
            ResourceLocation blockFaction = ((TotemTopBlock) m_58904_().m_8055_(m_58899_()).m_60734_()).faction;
            if (controllingFaction == null && blockFaction != null) {
                controllingFaction = VampirismAPI.factionRegistry().getFactionByID(blockFaction);
            }
        }
        if (forcedFaction != null && forcedFactionTimer == 0) {
            breakCapture();
            setCapturingFaction(forcedFaction);
            completeCapture(false, true);
            forcedFaction = null;
        }
    }

    protected boolean checkTileStatus() {
        Level level = m_58904_();
        return level != null && level.m_7702_(m_58899_()) == this
                && level.m_8055_(m_58899_()).m_60734_() instanceof TotemTopBlock
                && TOTEM_BASE.equals(BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(m_58899_().m_7495_()).m_60734_()));
    }

    protected void setCapturingFaction(IFaction<?> faction) { capturingFaction = faction; }

    // The capturing faction takes control.
    protected void completeCapture(boolean notify, boolean fullConvert) {
        if (capturingFaction == null) return;
        controllingFaction = capturingFaction;
        capturingFaction = null;
        m_6596_();
    }

    public void breakCapture() { capturingFaction = null; }

    // The faction takes the village a few ticks later, on the next status update.
    public void setForcedFaction(IFaction<?> faction) {
        forcedFaction = faction;
        forcedFactionTimer = faction == null ? 0 : 5;
    }

    public IFaction<?> getControllingFaction() { return controllingFaction; }

    public IFaction<?> getCapturingFaction() { return capturingFaction; }

    // The village area a run/test set, else 48 blocks around the totem (24 up and down).
    public AABB getVillageArea() {
        BlockPos p = m_58899_();
        return villageArea != null ? villageArea : new AABB(p.m_123341_() - 48, p.m_123342_() - 24, p.m_123343_() - 48,
                p.m_123341_() + 49, p.m_123342_() + 25, p.m_123343_() + 49);
    }

}
