// Stand-in for Minecraft's ClientInformation: the client's settings sent on join (language, view distance, main hand, skin parts).
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(String language, int viewDistance, HumanoidArm mainHand, int modelCustomisation) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, HumanoidArm.RIGHT, 0x7F); }
}
