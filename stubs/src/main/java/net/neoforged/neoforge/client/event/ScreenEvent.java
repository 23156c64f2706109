// Stand-in for NeoForge's ScreenEvent: screen lifecycle and input events on the game bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;
    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }

    /**
     * NeoForge's Init also lists, adds and removes the screen's widgets; this stub does not.
     */
    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }
        public static class Pre extends Init implements ICancellableEvent {
            public Pre(Screen s) { super(s); }
        }
        public static class Post extends Init {
            public Post(Screen s) { super(s); }
        }
    }

    /**
     * There is no setNewScreen or current screen here, unlike NeoForge, so getNewScreen always
     * returns the constructor's screen and a listener can only cancel.
     */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private Screen newScreen;
        public Opening(Screen screen) { super(screen); this.newScreen = screen; }
        public Screen getNewScreen() { return newScreen; }
    }

    public static class Closing extends ScreenEvent { public Closing(Screen screen) { super(screen); } }

    /**
     * Render events here lack NeoForge's graphics, mouse position and partial tick.
     */
    public abstract static class Render extends ScreenEvent {
        protected Render(Screen screen) {
            super(screen);
        }
        public static class Pre extends Render implements ICancellableEvent { public Pre(Screen s) { super(s); } }
        public static class Post extends Render { public Post(Screen s) { super(s); } }
    }

    /**
     * Mouse events here carry no mouse position, unlike NeoForge's.
     */
    public abstract static class MouseInput extends ScreenEvent {
        protected MouseInput(Screen screen) { super(screen); }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;
        protected MouseButtonPressed(Screen screen, int button) { super(screen); this.button = button; }
        public int getButton() { return button; }
        public static class Pre extends MouseButtonPressed implements ICancellableEvent { public Pre(Screen s, int b) { super(s, b); } }
        public static class Post extends MouseButtonPressed {
            public Post(Screen s, int b) { super(s, b); }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen) { super(screen); }
        public static class Pre extends MouseButtonReleased implements ICancellableEvent { public Pre(Screen s) { super(s); } }
        public static class Post extends MouseButtonReleased {
            public Post(Screen s) { super(s); }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        protected MouseScrolled(Screen screen) { super(screen); }
        public static class Pre extends MouseScrolled implements ICancellableEvent { public Pre(Screen s) { super(s); } }
        public static class Post extends MouseScrolled { public Post(Screen s) { super(s); } }
    }

    /**
     * There are no modifier bits here, unlike NeoForge's key events.
     */
    public abstract static class KeyInput extends ScreenEvent {
        private final int keyCode, scanCode;
        protected KeyInput(Screen screen, int keyCode, int scanCode) { super(screen); this.keyCode = keyCode; this.scanCode = scanCode; }
        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }
    }

    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        public static class Pre extends KeyPressed implements ICancellableEvent { public Pre(Screen s, int k, int sc) { super(s, k, sc); } }
        public static class Post extends KeyPressed implements ICancellableEvent { public Post(Screen s, int k, int sc) { super(s, k, sc); } }
    }

    public abstract static class KeyReleased extends KeyInput {
        protected KeyReleased(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        public static class Pre extends KeyReleased implements ICancellableEvent { public Pre(Screen s, int k, int sc) { super(s, k, sc); } }
        public static class Post extends KeyReleased implements ICancellableEvent { public Post(Screen s, int k, int sc) { super(s, k, sc); } }
    }
}
