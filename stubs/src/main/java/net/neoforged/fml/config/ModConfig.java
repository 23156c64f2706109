// Stand-in for FML's ModConfig: one registered config (spec and file name).
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;
import net.neoforged.fml.ModContainer;

public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final IConfigSpec spec;
    private final String fileName;
    private Path fullPath;

    public ModConfig(IConfigSpec spec, String fileName) {
        this.spec = spec; this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(spec, container.getModId() + "-" + type.extension() + ".toml");
    }

    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }

    /** Loads the spec from {@code <configDir>/<fileName>} (creating/correcting the file). */
    public void load(Path configDir) {
        fullPath = configDir.resolve(fileName);
        spec.load(fullPath);
    }
}
