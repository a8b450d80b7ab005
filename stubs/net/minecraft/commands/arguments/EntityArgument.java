// Stand-in for Minecraft 1.20.1's EntityArgument (player() only: a player name, or @s).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType INVALID_NAME =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** Parses a player name (or the selector @s); the name is resolved when the command runs. */
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s is read as a selector here; Minecraft's EntityArgument also takes @p, @a, @r, @e
        // and a player UUID, which this stub rejects as an invalid name.
        if (reader.canRead(2) && reader.peek() == '@') {
            reader.skip();
            if (reader.read() == 's') {
                return "@s";
            }
            reader.setCursor(start);
            throw INVALID_NAME.createWithContext(reader);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw INVALID_NAME.createWithContext(reader);
        }
        return name;
    }

    /** getPlayer: the online player with that name (case-insensitive), or the source player for @s. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if (player.equals("@s")) {
            // No permission check is made for @s, whereas Minecraft requires permission level 2
            // for any selector.
            if (source.m_81373_() instanceof ServerPlayer self) {
                return self;
            }
            throw NO_PLAYERS_FOUND.create();
        }
        for (ServerPlayer online : source.m_81377_().m_6846_().m_11314_()) {
            if (online.m_36316_().getName().equalsIgnoreCase(player)) {
                return online;
            }
        }
        throw NO_PLAYERS_FOUND.create();
    }

    @Override
    public String toString() {
        return "entity(player)";
    }
}
