// Stand-in for Minecraft 1.20.1's CommandSourceStack (who runs a command: entity/player or the server console).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final Entity entity;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String name;

    /** Stand-in ctor; ServerPlayer.m_20203_ passes itself, its server, level, permission level and name. */
    public CommandSourceStack(Entity entity, MinecraftServer server, ServerLevel level, int permissionLevel, String name) {
        this.entity = entity;
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    /** Stand-in: the server console's source (no entity, overworld, permission 4, name "Server"). */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(null, server, server.m_129783_(), 4, "Server");
    }

    public String name() {
        return name;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public ServerLevel level() {
        return level;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess: tells the source; if allowLogging also tells the other ops (chat.type.admin). */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component component = message.get();
        send(component);
        // Every other online player with permission 2 gets the admin message, with no gamerule or
        // silent check and without the grey italic style Minecraft gives it.
        if (allowLogging && server != null) {
            Component admin = Component.m_237110_("chat.type.admin", name, component);
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != entity && player.m_20310_(2)) {
                    player.m_213846_(admin);
                }
            }
        }
    }

    /** sendFailure. */
    public void m_81352_(Component message) {
        // Sends the message as is; Minecraft colours failure messages red.
        send(message);
    }

    private void send(Component component) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(component);
        } else {
            System.out.println("[" + name + "] " + component);
        }
    }
}
