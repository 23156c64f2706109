// Stand-in helper (the host's part for the optional mods, no NeoForge counterpart): the mods named in the system
// property modular_backpacks.mods (comma-separated; none by default) are loaded beside this one and play their part.
package net.neoforged.fml.launch;

import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.item.PokedexItem;
import com.cobblemon.mod.neoforge.client.CobblemonNeoForgeClient;
import com.simibubi.create.content.equipment.goggles.GogglesItem;
import gg.moonflower.etched.common.item.EtchedMusicDiscItem;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import mezz.jei.library.JeiHost;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import top.theillusivec4.curios.common.CuriosHost;

final class OtherMods {
    static final String PROPERTY = "modular_backpacks.mods";

    private OtherMods() {}

    /**
     * Before the mod is constructed: the listed mods count as loaded, and each registers its items
     * and listeners (on the one mod bus the launcher posts to). Lootr, Serene Seasons and
     * LambDynamicLights are only called by the mod.
     */
    static void load(URL toml, IEventBus modBus, List<Class<?>> modClasses) throws IOException {
        List<String> ids = Stream.of(System.getProperty(PROPERTY, "").split(",")).map(String::trim).filter(id -> !id.isEmpty()).toList();
        ModList.get().setLoaded(ids);
        for (String id : ids) {
            switch (id) {
                case "curios" -> Launcher.withModRoot(toml, root -> CuriosHost.start(modBus, root));
                case "create" -> {
                    item("create", "goggles", new GogglesItem(new Item.Properties().stacksTo(1)));
                    item("create", "copper_backtank", new Item(new Item.Properties().stacksTo(1)));
                }
                case "cobblemon" -> {
                    for (PokedexType type : PokedexType.values()) {
                        item("cobblemon", "pokedex_" + type.name().toLowerCase(Locale.ROOT), new PokedexItem(type));
                    }
                    NeoForge.EVENT_BUS.addListener(CobblemonNeoForgeClient.INSTANCE::afterRenderGuiOverlayEvent);
                }
                // JEI starts each time the client joins a world (in single player, as its player logs in).
                case "jei" -> NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
                    try {
                        JeiHost.start(modClasses, event.getEntity().registryAccess());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("JEI could not load a plugin", e);
                    }
                });
                case "etched" -> item("etched", "etched_music_disc", new EtchedMusicDiscItem(new Item.Properties().stacksTo(1)));
                default -> { }
            }
        }
    }

    private static void item(String namespace, String path, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path), item);
    }
}
