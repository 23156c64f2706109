// Stand-in for FML's IConfigSpec: a config definition that the host loads from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isLoaded();

    /** Reads the file (if present), corrects it to the spec and writes it back. */
    void load(Path file);
}
