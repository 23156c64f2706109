// Stand-in for NeoForge SPI's IModFile: a mod's jar or folder, resolving paths inside it.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
