// Stand-in for NeoForge's InputEvent: raw key, mouse button, scroll and interaction-key events on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {}

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        protected MouseButton(int button) { this.button = button; }
        public int getButton() { return button; }
        public static class Pre extends MouseButton implements ICancellableEvent { public Pre(int button) { super(button); } }
        public static class Post extends MouseButton { public Post(int button) { super(button); } }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;
        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }
        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    public static class Key extends InputEvent {
        private final int key, scanCode, action;
        public Key(int key, int scanCode, int action) { this.key = key; this.scanCode = scanCode; this.action = action; }
        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        public InteractionKeyMappingTriggered(int button) { this.button = button; }
        /**
         * Ignores the value, unlike NeoForge, which keeps it to decide whether the hand swings.
         */
        public void setSwingHand(boolean value) { }
        /**
         * Decided here by the button number; NeoForge checks which key mapping fired.
         */
        public boolean isAttack() { return button == 0; }
        public boolean isUseItem() { return button == 1; }
    }
}
