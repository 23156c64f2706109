// Stand-in for Minecraft's ChannelAccess: hands out channel handles and runs actions on their channels.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.function.Consumer;

public class ChannelAccess {
    public ChannelHandle createHandle() {
        return new ChannelHandle(Channel.create());
    }

    public class ChannelHandle {
        Channel channel;
        ChannelHandle(Channel channel) { this.channel = channel; }
        public void execute(Consumer<Channel> action) { if (channel != null) action.accept(channel); }
        public void release() { if (channel != null) channel.destroy(); channel = null; }
    }
}
