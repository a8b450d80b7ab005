// Stand-in for Brigadier's CommandDispatcher (command tree; parses and runs command lines).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command under the root (merging with a same-named one) and returns its node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        CommandNode<S> registered = root.getChild(build.getName());
        // Returns whatever node now sits under the root for that name, which need not be the built
        // one; Brigadier's register always returns the built node.
        return registered instanceof LiteralCommandNode<S> literal ? literal : build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getException() != null) {
                throw parse.getException();
            }
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        // Runs only the single command reached, with no redirects, forks or result consumers, and
        // returns its result; Brigadier's execute handles those too.
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source));
    }

    // Tries each usable child at the reader's position; a full parse wins, else the first partial one.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        CommandSyntaxException error = null;
        ParseResults<S> partial = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                // Only the first child's syntax error is kept; Brigadier keeps one error per
                // failing node.
                if (error == null) {
                    error = e;
                }
                continue;
            }
            context.withNode(child).withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, null);
            }
            if (!result.getReader().canRead()) {
                return result;
            }
            if (partial == null) {
                partial = result;
            }
        }
        return partial != null ? partial : new ParseResults<>(contextSoFar, original, error);
    }
}
