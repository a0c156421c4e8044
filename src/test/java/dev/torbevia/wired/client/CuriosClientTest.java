package dev.torbevia.wired.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** With Curios loaded, the client set-up gives the goggles a curio renderer. */
@Tag("curios")
class CuriosClientTest {

    @Test
    void theGogglesGetACurioRenderer() {
        TestHost.gameDir();
        assertTrue(CuriosRendererRegistry.getRenderer(WiredWalkers.PILOT_GOGGLES.get()).isPresent());
    }
}
