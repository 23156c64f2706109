// Stand-in for Curios' CuriosRendererRegistry: which renderer draws a worn item.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();
    private static final Map<Item, ICurioRenderer> BUILT = new HashMap<>();

    private CuriosRendererRegistry() {}

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
        BUILT.remove(item);
    }

    // Renderers are built on first use, as Curios builds them once the client resources are up.
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = RENDERERS.get(item);
        return supplier == null ? Optional.empty() : Optional.of(BUILT.computeIfAbsent(item, i -> supplier.get()));
    }
}
