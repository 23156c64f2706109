// Stand-in for NeoForge SPI's IModFileInfo: the metadata of a mod file, giving access to the file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
