package dev.torbevia.wired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.Keymap;

import host.IntegratedServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void consoleRunsTheModsCommands() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            assertEquals(Keymap.get().bindings().size(), server.runCommand("walkers_wired reload"));
            // The console is no player, so status fails and the server carries on.
            assertEquals(0, server.runCommand("walkers_wired status"));
            server.tick();
        } finally {
            server.stop();
        }
    }

    @Test
    void secondStartFindsTheConsoleSavedByTheFirst() {
        Path world = TestHost.newWorld();
        BlockPos pos = new BlockPos(3, 64, -7);
        IntegratedServer first = IntegratedServer.start(world);
        placeTerminal(first, pos).setBinding("g", Action.PARK, null);
        first.stop();
        assertTrue(Files.exists(world.resolve("data").resolve("walkers_wired_consoles.dat")));

        IntegratedServer second = IntegratedServer.start(world);
        try {
            assertEquals(Action.PARK, placeTerminal(second, pos).bindings().get("g"));
        } finally {
            second.stop();
        }
    }

    /** Places a terminal; its block entity loads on the next tick. */
    static TerminalBlockEntity placeTerminal(IntegratedServer server, BlockPos pos) {
        ServerLevel level = server.server.overworld();
        level.setBlock(pos, WiredWalkers.TERMINAL.get().defaultBlockState(), 3);
        server.tick();
        return assertInstanceOf(TerminalBlockEntity.class, level.getBlockEntity(pos));
    }
}
