/*
 * Client checks that run only with Curios loaded, under the curios tag. One test looks up a curio
 * renderer for the goggles in the Curios registry. The other starts its own server, puts the
 * goggles in the claiming pilot's first equipped curio slot rather than the helmet slot, and
 * expects the SCOUTER panel in the next frame.
 */
package dev.torbevia.wired.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.terminal.TerminalTest;

import host.Client;
import host.IntegratedServer;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** With Curios loaded, the goggles get a curio renderer and, worn as a curio, show the HUD panel. */
@Tag("curios")
class CuriosClientTest {

    @Test
    void theGogglesGetACurioRenderer() {
        // The test's only setup is the game directory; it starts no server.
        TestHost.gameDir();
        assertTrue(CuriosRendererRegistry.getRenderer(WiredWalkers.PILOT_GOGGLES.get()).isPresent());
    }

    @Test
    void gogglesInTheServerPlayersCurioHeadSlotShowTheGogglesPanel() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerPlayer pilot = TerminalTest.placeAndClaim(server);
            // Passing false to insertItem makes it really insert, not simulate, into curio slot 0.
            CuriosApi.getCuriosInventory(pilot).orElseThrow().getEquippedCurios()
                    .insertItem(0, WiredWalkers.PILOT_GOGGLES.get().getDefaultInstance(), false);
            server.tick();
            assertTrue(Client.lastFrame.drawnStrings.contains("SCOUTER"));
        } finally {
            // Run in finally so typing mode and the server end even when the assertion fails.
            TerminalClient.exit();
            server.stop();
        }
    }
}
