// Stand-in for Minecraft's HeadedModel: a model with a head part.
package net.minecraft.client.model;

public interface HeadedModel {
}
