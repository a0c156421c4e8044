/*
 * Checks how the pilot goggles and the mod's creative tab are registered, each test on its own
 * freshly started server. The first test reads the goggles as armour: the material key, defense,
 * head slot, a stack size of one and two tooltip lines. The same test finds no Curios capability
 * on the stack, since Curios is absent in that run. The curios-tagged test shows that the curio
 * inventory accepts the goggles but hands the terminal back, and that CuriosCompat sees the
 * goggles only once they are in. The last test fixes the creative tab's name, icon and item order.
 */
package dev.torbevia.wired.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.compat.CuriosCompat;

import host.IntegratedServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosCapability;

class PilotGogglesTest {
    private IntegratedServer server;

    @BeforeEach
    void start() {
        server = IntegratedServer.start(TestHost.newWorld());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Builds ids in the mod's own namespace, such as walkers_wired:pilot_goggles.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(WiredWalkers.MODID, path);
    }

    @Test
    void gogglesAreAOnePointScouterHelmetWithTwoTooltipLines() {
        PilotGogglesItem goggles = (PilotGogglesItem) BuiltInRegistries.ITEM.get(id("pilot_goggles"));
        ItemStack stack = goggles.getDefaultInstance();
        // The material is a registry holder; its value is mapped back to a key so the test can
        // compare it with walkers_wired:scouter.
        assertEquals(id("scouter"), BuiltInRegistries.ARMOR_MATERIAL.getKey(goggles.getMaterial().value()));
        assertEquals(1, goggles.getDefense());
        assertEquals(EquipmentSlot.HEAD, goggles.getEquipmentSlot());
        assertEquals(1, stack.getMaxStackSize());

        List<Component> lines = new ArrayList<>();
        // Empty anonymous TooltipContext and TooltipFlag give the default context and flags.
        goggles.appendHoverText(stack, new Item.TooltipContext() {}, lines, new TooltipFlag() {});
        assertEquals(List.of("Shows walker telemetry while you pilot", "Worn on the head"),
                lines.stream().map(Component::getString).toList());
        // Curios is not loaded in this run, so the goggles get no curio.
        assertNull(CuriosCapability.ITEM.getCapability(stack, null));
    }

    @Test
    @Tag("curios")
    void withCuriosTheGogglesAreWornInTheHeadSlot() {
        // An anonymous Player subclass in the overworld, with a random UUID, that never joins;
        // that is enough for the curio inventory lookup.
        Player pilot = new Player(server.server.overworld(), UUID.randomUUID(), "pilot") {};
        IItemHandler equipped = CuriosApi.getCuriosInventory(pilot).orElseThrow().getEquippedCurios();
        assertFalse(CuriosCompat.wornInAccessory(pilot));

        // Only a curio goes in: the terminal has no Curios capability and is handed back.
        ItemStack terminal = WiredWalkers.TERMINAL_ITEM.get().getDefaultInstance();
        // insertItem returns what it could not take, so getting back the same instance means
        // nothing went in.
        assertSame(terminal, equipped.insertItem(0, terminal, false));
        assertFalse(CuriosCompat.wornInAccessory(pilot));

        // An empty remainder means the goggles were accepted.
        assertTrue(equipped.insertItem(0, WiredWalkers.PILOT_GOGGLES.get().getDefaultInstance(), false).isEmpty());
        assertTrue(CuriosCompat.wornInAccessory(pilot));
    }

    @Test
    void creativeTabShowsTheFiveItemsInOrderUnderTheTerminalIcon() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main"));
        assertEquals("Walkers Wired", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(WiredWalkers.TERMINAL_ITEM.get()));
        // The tab's display items are compared by registry path, so both the set and the order of
        // the five items are fixed.
        assertEquals(List.of("terminal", "pilot_goggles", "signal_emitter", "programmable_hopper", "facing_adjuster"),
                tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
    }
}
