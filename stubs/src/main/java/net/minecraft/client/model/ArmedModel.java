// Stand-in for Minecraft's ArmedModel: a model that can move a pose stack to a hand.
package net.minecraft.client.model;

public interface ArmedModel {
}
