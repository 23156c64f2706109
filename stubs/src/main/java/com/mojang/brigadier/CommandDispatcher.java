// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a command line through it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }

    /** Parses the whole line against the tree (requirements checked for the source) and runs the command of the last node. */
    public int execute(StringReader reader, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, reader, source);
        Command<S> command = parsed.node().getCommand();
        if (command == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        // The context carries only the source, unlike brigadier's, which also holds the parsed
        // nodes, arguments and input range.
        return command.run(new CommandContext<>(source));
    }

    private record Parsed<S>(CommandNode<S> node) {}

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                child.parse(reader);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) throw EXPECTED_SEPARATOR.createWithContext(reader);
                if (!reader.canRead()) return new Parsed<>(child);
                reader.skip();
                if (child.getChildren().isEmpty()) throw UNKNOWN_ARGUMENT.createWithContext(reader);
                return parse(child, reader, source);
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
            }
        }
        reader.setCursor(start);
        if (firstError != null) throw firstError;
        throw (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
    }
}
