// Stand-in for NeoForge SPI's IModInfo: a mod's display name.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
