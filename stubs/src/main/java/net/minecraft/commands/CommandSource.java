// Stand-in for Minecraft's CommandSource: whoever receives a command's feedback (a player, the server console...).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
