// Stand-in for NeoForge's RenderPlayerEvent: posted before and after a player is rendered.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Unlike NeoForge's event, this stub carries no pose stack, buffer source or packed light.
 */
public abstract class RenderPlayerEvent extends PlayerEvent {
    private final PlayerRenderer renderer;
    private final float partialTick;

    protected RenderPlayerEvent(Player player, PlayerRenderer renderer, float partialTick) {
        super(player);
        this.renderer = renderer; this.partialTick = partialTick;
    }
    public PlayerRenderer getRenderer() { return renderer; }
    public float getPartialTick() { return partialTick; }

    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player p, PlayerRenderer r, float pt) { super(p, r, pt); }
    }
    public static class Post extends RenderPlayerEvent {
        public Post(Player p, PlayerRenderer r, float pt) { super(p, r, pt); }
    }
}
