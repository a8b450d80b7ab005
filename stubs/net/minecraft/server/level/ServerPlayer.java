// Stand-in for Minecraft 1.20.1's ServerPlayer (SRG member names; messages recorded and printed).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Records every system message in a list and prints it, counts ability syncs instead of sending
 * them, and keeps respawn data in plain fields.
 */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode f_8941_; // gameMode
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private float respawnAngle;
    private boolean respawnForced;
    /**
     * Set only through setPermissionLevel and 0 by default, whereas vanilla derives it from the
     * server's operator list.
     */
    private int permissionLevel;
    private int abilityUpdates;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.server = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        BlockPos spawn = level.m_220360_();
        m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
    }

    // ---- stand-in members ----

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public int permissionLevel() {
        return permissionLevel;
    }

    public List<Component> receivedMessages() {
        return messages;
    }

    /** How many times abilities were synced to the client (onUpdateAbilities). */
    public int abilityUpdates() {
        return abilityUpdates;
    }

    public void setGameMode(GameType gameType) {
        f_8941_.changeGameModeForPlayer(gameType);
    }

    /** As MC/Forge: copies game mode, respawn point, permission level and the `PlayerPersisted` data; inventory if kept. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        f_8941_.changeGameModeForPlayer(that.f_8941_.m_9290_());
        // The keepInventory game rule is not consulted here, unlike vanilla, and experience and
        // food are never copied.
        if (keepEverything || that.m_5833_()) m_150109_().replaceWith(that.m_150109_());
        if (keepEverything) m_21153_(that.m_21223_());
        respawnPosition = that.respawnPosition;
        respawnDimension = that.respawnDimension;
        respawnAngle = that.respawnAngle;
        respawnForced = that.respawnForced;
        permissionLevel = that.permissionLevel;
        CompoundTag old = that.getPersistentData();
        if (old.m_128425_(PERSISTED_NBT_TAG, Tag.TAG_COMPOUND)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.m_128469_(PERSISTED_NBT_TAG).m_6426_());
        }
    }

    // ---- Minecraft (SRG) ----

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public void m_6885_() {
        abilityUpdates++;
    }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
        System.out.println("[" + m_36316_().getName() + "] " + message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // actionBar is ignored, so action-bar text lands in the same list as chat.
        m_213846_(message);
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.f_46428_;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        boolean same = pos.equals(respawnPosition) && dimension.equals(respawnDimension);
        if (sendMessage && !same) m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_284548_();
        if (level == from) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        from.removeEntity(this);
        m_7678_(x, y, z, yRot, xRot);
        if (!level.m_7967_(this)) setLevel(level);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }
}
