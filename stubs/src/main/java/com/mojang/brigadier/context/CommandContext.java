// Stand-in for brigadier's CommandContext: the source, the input and the parsed arguments a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, CommandNode<S> node) {
        this.source = source;
    }

    public S getSource() { return source; }
}
