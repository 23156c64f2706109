// Stand-in for NeoForge's ServerLifecycleHooks: knows the running server (set when a MinecraftServer is made, cleared when it stops).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none runs (e.g. on a client at the title screen). */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Stand-in hook: what NeoForge does as the server starts (null when it has stopped). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
