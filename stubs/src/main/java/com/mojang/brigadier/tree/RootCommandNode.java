// Stand-in for brigadier's RootCommandNode: the nameless root that holds the registered commands.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader) { }
    @Override public String toString() { return "<root>"; }
}
