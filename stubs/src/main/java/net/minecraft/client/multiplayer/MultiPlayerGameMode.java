// Stand-in for Minecraft's MultiPlayerGameMode: passes menu button clicks on to the server side the client is wired to.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    /** Receives (containerId, buttonId) for each click, as the server would. */
    private final BiConsumer<Integer, Integer> buttonClicks;

    public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClicks) {
        this.buttonClicks = buttonClicks;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.accept(containerId, buttonId);
    }
}
