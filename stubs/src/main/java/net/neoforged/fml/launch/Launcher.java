// Stand-in for NeoForge's loader and game start: constructs the mod, fires its start-up events, puts a player in a world.
package net.neoforged.fml.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.LoopbackNetwork;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static Launcher instance;

    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    public Commands commands;
    public Minecraft minecraft;
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private LocalClient client;

    private Launcher(String modId, IEventBus modBus, ModContainer container, Object mod) {
        this.modId = modId;
        this.modBus = modBus;
        this.container = container;
        this.mod = mod;
    }

    /** Starts the mod once per process (registries can be filled only once) and returns the running game. */
    public static synchronized Launcher get() {
        if (instance == null) instance = start();
        return instance;
    }

    private static Launcher start() {
        try {
            Bootstrap.bootStrap();
            ClassLoader loader = Launcher.class.getClassLoader();
            URL toml = loader.getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
            Config mods;
            try (InputStream in = toml.openStream()) {
                mods = new TomlParser().parse(in);
            }
            List<Config> entries = mods.get("mods");
            String modId = entries.get(0).get("modId");
            String displayName = entries.get(0).getOrElse("displayName", modId);

            List<Class<?>> classes = scan(toml, loader);
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)
                    && c.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));

            // 1. construct the mod with its mod bus and container; load its configs.
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, displayName, modBus);
            ModList.get().addContainer(container);
            OtherMods.load(toml, modBus, classes);
            Object mod = construct(modClass, modBus, container);
            container.loadConfigs();
            Launcher game = new Launcher(modId, modBus, container, mod);

            // 2. @EventBusSubscriber classes, both sides (client and server share this process).
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
                try {
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                } catch (RuntimeException | LinkageError e) {
                    System.err.println("[launcher] could not register " + c.getName() + ": " + e);
                }
            }

            // 3. registration, then setup.
            for (Registry<?> registry : List.copyOf(BuiltInRegistries.REGISTRY.stream().toList())) {
                modBus.post(new RegisterEvent((ResourceKey) registry.key(), registry));
            }
            game.postAndRun(new FMLCommonSetupEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterCapabilitiesEvent());
            game.startClient();

            // 4. a world: the server with its data registries and its data, the commands, one player.
            RegistryAccess.Frozen access = DataLoader.load(toml);
            game.server = new MinecraftServer(access);
            DataLoader.loadServerData(game.server);
            game.level = game.server.overworld();
            game.commands = new Commands();
            game.minecraft.level = new ClientLevel(access, game.level.dimension());
            game.joinPlayer("Dev");
            return game;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client: its setup and the registration events for key mappings, screens, layers, renderers, colours, reload listeners. */
    private void startClient() {
        minecraft = new Minecraft();
        minecraft.setResourceManager(LocalClient.resources(Launcher.class.getClassLoader(), modId));
        postAndRun(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.layers()));
        modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        Map<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> layers = new java.util.LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        layers.forEach(minecraft.getEntityModels()::register);
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new java.util.LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.createRenderers(minecraft.entityRendererContext(), renderers);
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.getRenderers(), dispatcher.getSkinMap()));
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners));
    }

    /**
     * Listeners run on the calling thread, and the work they enqueue runs right after. NeoForge
     * instead sends these parallel-dispatch events to the mods on worker threads and then runs the
     * enqueued work on the main thread.
     */
    private void postAndRun(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private static Object construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == net.neoforged.api.distmarker.Dist.class) args[i] = net.neoforged.fml.loading.FMLEnvironment.dist;
                else ok = false;
            }
            if (!ok) continue;
            try {
                return ctor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor NeoForge can call");
    }

    /**
     * The classes of the jar or folder that holds the mods.toml, loaded without running their static initialisers;
     * the mixin packages are left to Mixin, which refuses to have their classes loaded.
     */
    private static List<Class<?>> scan(URL toml, ClassLoader loader) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        withModRoot(toml, root -> {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (MixinAgent.MIXIN_PACKAGES.stream().anyMatch(name::startsWith)) continue;
                    try {
                        out.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        System.err.println("[launcher] skipped " + name + ": " + e);
                    }
                }
            }
        });
        return out;
    }

    interface RootVisitor {
        void visit(Path root) throws IOException;
    }

    /** Runs the visitor on the root of the jar or folder that holds the mods.toml (a jar is opened for the visit). */
    static void withModRoot(URL toml, RootVisitor visitor) throws IOException {
        String url = toml.toString();
        String rootUrl = url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length());
        if (rootUrl.startsWith("jar:")) {
            try (FileSystem jar = FileSystems.newFileSystem(URI.create(rootUrl.substring(0, rootUrl.indexOf("!/") + 2)), Map.of())) {
                visitor.visit(jar.getPath("/"));
            }
        } else {
            visitor.visit(Path.of(URI.create(rootUrl)));
        }
    }

    /**
     * A new player joins the world and becomes "the" player: the server side in this process, and
     * the client's local player, which the local client keeps in sync with it. The previous player leaves first.
     */
    public ServerPlayer joinPlayer(String name) {
        if (player != null) {
            // After a respawn the player list holds a new object for the same player: that one leaves.
            if (server.getPlayerList().getPlayer(player.getUUID()) != null) player = server.getPlayerList().getPlayer(player.getUUID());
            server.getPlayerList().remove(player);
            LoopbackNetwork.removePlayer(player);
            client.disconnect();
        }
        // The UUID comes from the bare name here. The game gives offline-mode players one from
        // "OfflinePlayer:" plus the name, so the same name gets a different id than in a real
        // offline world.
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        LoopbackNetwork.setServerPlayer(player);
        LoopbackNetwork.addPlayer(player);
        client = new LocalClient(minecraft, player);
        server.getPlayerList().placeNewPlayer(player);
        // As the server's entity tracker does when players come in range: each starts tracking the other.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == player || other.level() != level) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
        }
        player.inventoryMenu.sendAllDataToRemote();
        client.sync();
        return player;
    }

    /** Runs the game for the given number of ticks: each one the server's tick, then the client's (after what the server sent it). */
    public void tick(int ticks) {
        // Ticks run back to back with no pacing, unlike the game's fixed rate of 20 ticks per
        // second.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.sync();
            minecraft.tick();
        }
    }

    /** Runs one line as the player's chat command (without the slash) and returns the feedback lines. */
    public List<String> runCommand(String line) {
        CommandSourceStack source = player.createCommandSourceStack();
        commands.performPrefixedCommand(source, line);
        return source.getFeedback().stream().map(f -> f.message().getString()).toList();
    }

    /** What the mod registered, registry by registry: the ids in its namespace. */
    public Map<ResourceLocation, List<ResourceLocation>> registered() {
        Map<ResourceLocation, List<ResourceLocation>> out = new java.util.LinkedHashMap<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).sorted().toList();
            if (!ids.isEmpty()) out.put(registry.key().location(), ids);
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        Launcher game = get();
        if (args.length == 2 && args[0].equals("--data")) {
            System.out.println("Data run: " + DataLoader.runData(game, Path.of(args[1])).size() + " files written to " + args[1]);
            return;
        }
        game.registered().forEach((registry, ids) -> System.out.println(registry + ": " + ids));
        for (String line : args) {
            System.out.println("> /" + line);
            game.runCommand(line).forEach(feedback -> System.out.println("  " + feedback));
        }
    }
}
