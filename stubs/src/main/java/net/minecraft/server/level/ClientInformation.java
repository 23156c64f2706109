// Stand-in for Minecraft's ClientInformation: the client's settings sent on join (none of them is modelled).
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
