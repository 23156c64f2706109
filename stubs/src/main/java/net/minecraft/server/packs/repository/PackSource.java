// Stand-in for Minecraft's PackSource: where a pack comes from; decorates its description and says if it is enabled by default.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;
import net.minecraft.network.chat.Component;

public interface PackSource {
    UnaryOperator<Component> NO_DECORATION = UnaryOperator.identity();
    PackSource DEFAULT = create(NO_DECORATION, true);
    PackSource BUILT_IN = create(c -> Component.translatable("pack.nameAndSource", c, Component.translatable("pack.source.builtin")), true);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(UnaryOperator<Component> decorator, boolean addAutomatically) {
        return new PackSource() {
            @Override public Component decorate(Component name) { return decorator.apply(name); }
            @Override public boolean shouldAddAutomatically() { return addAutomatically; }
        };
    }
}
