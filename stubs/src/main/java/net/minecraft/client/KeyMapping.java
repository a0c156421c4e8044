// Stand-in for Minecraft's KeyMapping: a named binding to one key code with a held flag and queued clicks.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private boolean down;
    /** Presses not yet taken by consumeClick. */
    private int clickCount;

    public KeyMapping(String name, int keyCode) {
        this.name = name;
        this.keyCode = keyCode;
    }

    @Override
    public String toString() {
        return name;
    }

    /** True when this binding's key is the given key code (scan codes are not used by the stand-in). */
    public boolean matches(int keysym, int scancode) {
        return keysym == keyCode;
    }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    /** Going from up to down also queues one click, as a key press does. */
    public void setDown(boolean down) {
        // In Minecraft, setDown only sets the held flag, and presses are counted by the static
        // click method instead.
        if (down && !this.down) clickCount++;
        this.down = down;
    }
}
