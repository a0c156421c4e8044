/*
 * Starts a server on a fresh world and runs the mod's commands from its console.
 */
package dev.torbevia.wired;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.torbevia.wired.keys.Keymap;

import host.IntegratedServer;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void consoleRunsTheModsCommands() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            // reload answers with the number of key bindings loaded.
            assertEquals(Keymap.get().bindings().size(), server.runCommand("walkers_wired reload"));
            // The console is no player, so status fails and the server carries on.
            assertEquals(0, server.runCommand("walkers_wired status"));
            // One more tick shows the server still runs after the failed command.
            server.tick();
        } finally {
            // Stopped in finally so a failed assertion still shuts the server down.
            server.stop();
        }
    }
}
