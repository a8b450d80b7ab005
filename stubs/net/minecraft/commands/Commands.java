// Stand-in for Minecraft 1.20.1's Commands (the server's command dispatcher).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<UUID, List<String>> sentCommands = new HashMap<>();

    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** sendCommands: "sends" the player the top-level commands they can use (recorded, see sentCommands). */
    public void m_82095_(ServerPlayer player) {
        CommandSourceStack source = player.m_20203_();
        List<String> names = new ArrayList<>();
        for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
            if (node.canUse(source)) {
                names.add(node.getName());
            }
        }
        sentCommands.put(player.m_20148_(), names);
    }

    /** Stand-in: the command names last sent to the player by m_82095_ (empty if never). */
    public List<String> sentCommands(ServerPlayer player) {
        return sentCommands.getOrDefault(player.m_20148_(), List.of());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (leading '/' optional) as the source; errors go to the source's sendFailure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // like MC: up to 10 chars before the error, the rest of the line, then the marker
                int at = Math.min(e.getInput().length(), e.getCursor());
                String context = (at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10));
                source.m_81352_(Component.m_237113_(context + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237110_("command.failed"));
            e.printStackTrace();
        }
        return 0;
    }
}
