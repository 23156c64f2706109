// Stand-in for Minecraft's PlayerModelPart: the skin layers a player can show or hide (cape, jacket, sleeves...).
package net.minecraft.world.entity.player;


public enum PlayerModelPart {
    CAPE(0, "cape"),
    JACKET(1, "jacket"),
    LEFT_SLEEVE(2, "left_sleeve"),
    RIGHT_SLEEVE(3, "right_sleeve"),
    LEFT_PANTS_LEG(4, "left_pants_leg"),
    RIGHT_PANTS_LEG(5, "right_pants_leg"),
    HAT(6, "hat");

    private final int bit;

    PlayerModelPart(int bit, String id) {
        this.bit = bit;
    }

    public int getMask() { return 1 << bit; }
}
