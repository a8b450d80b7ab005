// Stand-in for Brigadier's CommandContext (source, parsed arguments and input of a command run).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    /**
     * Holds raw parsed values, where Brigadier keeps ParsedArgument objects with their text
     * ranges.
     */
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command,
            List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
        this.nodes = List.copyOf(nodes);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!wrap(clazz).isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // Byte, short and char stay unwrapped, so asking for them always throws; Brigadier maps
        // every primitive.
        return type == int.class ? Integer.class : type == boolean.class ? Boolean.class
                : type == long.class ? Long.class : type == double.class ? Double.class
                : type == float.class ? Float.class : type;
    }
}
