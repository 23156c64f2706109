// Stand-in for FML's ModContainer: one loaded mod (id, info, mod event bus, registered configs).
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = new IModInfo() {
            @Override public String getDisplayName() { return displayName; }
        };
    }

    public ModContainer(String modId, IEventBus eventBus) { this(modId, modId, eventBus); }

    public String getModId() { return modId; }
    public IModInfo getModInfo() { return modInfo; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    /** Configs registered so far, in registration order. */
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    /** Launcher: loads every registered config from FMLPaths.CONFIGDIR and fires ModConfigEvent.Loading (or .Reloading) on the mod bus. */
    public void loadConfigs() { loadConfigs(FMLPaths.CONFIGDIR.get()); }

    public void loadConfigs(Path configDir) {
        for (ModConfig config : configs) {
            boolean again = config.getSpec().isLoaded();
            config.load(configDir);
            if (eventBus != null)
                eventBus.post(again ? new ModConfigEvent.Reloading() : new ModConfigEvent.Loading());
        }
    }
}
