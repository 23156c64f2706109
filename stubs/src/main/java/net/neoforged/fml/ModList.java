// Stand-in for FML's ModList: which mod ids are loaded, and their containers and files.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.*;
import net.neoforged.neoforgespi.language.IModFileInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Set<String> extra = new LinkedHashSet<>();
    private final Map<String, Path> roots = new HashMap<>();

    private ModList() {
        containers.put("minecraft", new ModContainer("minecraft", "Minecraft", null));
        containers.put("neoforge", new ModContainer("neoforge", "NeoForge", null));
    }

    public static ModList get() { return INSTANCE; }

    /** Launcher: adds a constructed mod (it counts as loaded). */
    public synchronized void addContainer(ModContainer container) { containers.put(container.getModId(), container); }

    /** Launcher/tests: sets the other mods present (e.g. "curios"), replacing the previous set; minecraft, neoforge and added containers stay loaded. */
    public synchronized void setLoaded(Collection<String> modIds) { extra.clear(); extra.addAll(modIds); }

    public synchronized boolean isLoaded(String modId) { return containers.containsKey(modId) || extra.contains(modId); }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        ModContainer c = containers.get(modId);
        return c != null ? Optional.of(c) : extra.contains(modId) ? Optional.of(new ModContainer(modId, null)) : Optional.empty();
    }

    /** The mod's file, or null if the mod is not loaded. Without a root set by the launcher, the folder or jar holding META-INF/neoforge.mods.toml is used. */
    public synchronized IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) return null;
        Path root = roots.computeIfAbsent(modId, id -> locateModsToml());
        return () -> path -> root.resolve(String.join("/", path));
    }

    private static Path locateModsToml() {
        URL url = Thread.currentThread().getContextClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (url == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath and no mod file root set");
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
            }
            return Path.of(uri).getParent().getParent();
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
