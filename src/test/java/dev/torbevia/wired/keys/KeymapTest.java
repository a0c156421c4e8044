/*
 * Checks Keymap's defaults from an empty profile: keys map to actions whether given as "W" or "w",
 * and lean sits on left alt. A locked movement key keeps its action and channel, while an explicit
 * NONE hides a default binding.
 */
package dev.torbevia.wired.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class KeymapTest {

    @Test
    void defaultsApplyAndLockedMovementKeysCannotBeRebound() {
        Keymap keymap = Keymap.profile(Map.of(), Map.of(), null);
        assertEquals(Action.FORWARD, keymap.action("W"));
        assertEquals(Action.GEAR_UP, keymap.action("right_bracket"));
        assertEquals("left_alt", keymap.leanKey());

        keymap.set("w", Action.PARK);
        keymap.setChannel("space", "x");
        keymap.set("q", Action.NONE);
        assertEquals(Action.FORWARD, keymap.action("w"));
        assertEquals("space", keymap.channelFor("space"));
        // An explicit unbind hides the default.
        assertEquals(Action.NONE, keymap.action("q"));
    }
}
