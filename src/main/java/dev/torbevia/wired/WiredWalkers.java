/*
 * Registers the mod's content and lifecycle hooks with NeoForge: a terminal, a signal emitter and
 * a programmable hopper, each with its item and block entity, plus two menus, a helmet armour
 * material with goggles, a facing adjuster and a creative tab. Nothing is built when the static
 * fields are set up; each holder wraps a supplier that runs only after the constructor attaches
 * its DeferredRegister to the mod bus. The constructor picks the wire backend first, because the
 * terminal and emitter suppliers switch on its flavour. It then registers configs, network
 * payloads and server-side listeners for start, logout, stop and tick.
 */
package dev.torbevia.wired;

import com.mojang.logging.LogUtils;

import dev.torbevia.wired.content.FacingAdjusterItem;
import dev.torbevia.wired.content.ProgrammableHopperBlock;
import dev.torbevia.wired.content.ProgrammableHopperBlockEntity;
import dev.torbevia.wired.content.SignalEmitterBlock;
import dev.torbevia.wired.content.SignalEmitterBlockDbs;
import dev.torbevia.wired.content.SignalEmitterBlockDbw;
import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.TerminalBlock;
import dev.torbevia.wired.content.TerminalBlockDbs;
import dev.torbevia.wired.content.TerminalBlockDbw;
import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.content.TerminalItem;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.logic.wire.WireBackends;
import dev.torbevia.wired.network.TerminalBankPayload;
import dev.torbevia.wired.network.TerminalBindPayload;
import dev.torbevia.wired.network.TerminalEditPayload;
import dev.torbevia.wired.network.TerminalExitPayload;
import dev.torbevia.wired.network.TerminalFrequencyPayload;
import dev.torbevia.wired.network.TerminalGearPayload;
import dev.torbevia.wired.network.TerminalGearSyncPayload;
import dev.torbevia.wired.network.TerminalHudPayload;
import dev.torbevia.wired.network.TerminalKeyPayload;
import dev.torbevia.wired.network.TerminalKeysPayload;
import dev.torbevia.wired.network.TerminalLeanKeyPayload;
import dev.torbevia.wired.network.TerminalLeanKeySyncPayload;
import dev.torbevia.wired.network.TerminalLeanPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Mod entrypoint for Walkers Wired. Blocks/items register through NeoForge's DeferredRegister.
 */
@Mod(WiredWalkers.MODID)
public final class WiredWalkers {
    /**
     * Namespace for every register below and for the scouter armour layer's texture location.
     */
    public static final String MODID = "walkers_wired";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The registers collect entries at class load but add nothing to the game until
     * register(modBus) is called in the constructor.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * Builds a new Properties object on each call, so every block gets its own instance. Hardness
     * is 3.0 and blast resistance 6.0. noOcclusion stops the block from hiding the faces of its
     * neighbours.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.0f, 6.0f)
                .sound(SoundType.METAL)
                .noOcclusion();
    }

    /**
     * The command console. The block class depends on the active wire backend flavour.
     */
    public static final DeferredBlock<TerminalBlock> TERMINAL = BLOCKS.register("terminal", () -> switch (WireBackends.flavour()) {
        // The flavour is read when the registry fires, after WireBackends.init() has run in the
        // constructor; any string other than these two cases gets the base TerminalBlock.
        case "drivebywire" -> new TerminalBlockDbw(metal());
        case "drivebysable" -> new TerminalBlockDbs(metal());
        default -> new TerminalBlock(metal());
    });

    /**
     * TERMINAL.get() is called inside the supplier, so it resolves only when items register, by
     * which point the block exists.
     */
    public static final DeferredItem<TerminalItem> TERMINAL_ITEM = ITEMS.register("terminal",
            () -> new TerminalItem(TERMINAL.get(), new Item.Properties()));

    // --- Scouter: armor material of the pilot goggles ----------------------------------
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, MODID);

    /**
     * Arguments, in order: the helmet defence value 1, enchantability 9, the leather equip sound,
     * an empty repair ingredient, one texture layer named "scouter" under the mod namespace, and 0
     * toughness and 0 knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial>
            SCOUTER_MATERIAL = ARMOR_MATERIALS.register("scouter", () -> new ArmorMaterial(
                    java.util.Map.of(ArmorItem.Type.HELMET, 1), 9, SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> net.minecraft.world.item.crafting.Ingredient.EMPTY,
                    java.util.List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "scouter"))),
                    0.0f, 0.0f));

    /**
     * Gets the material holder rather than the material itself, so the material is resolved
     * lazily. Goggles stack to 1.
     */
    public static final DeferredItem<dev.torbevia.wired.content.PilotGogglesItem> PILOT_GOGGLES =
            ITEMS.register("pilot_goggles", () -> new dev.torbevia.wired.content.PilotGogglesItem(
                    SCOUTER_MATERIAL, new Item.Properties().stacksTo(1)));

    // --- Signal emitter -----------------------------------------------------------------
    public static final DeferredBlock<SignalEmitterBlock> SIGNAL_EMITTER = BLOCKS.register("signal_emitter",
            () -> switch (WireBackends.flavour()) {
                // Same flavour switch as the terminal; unrecognised flavours fall back to the base
                // SignalEmitterBlock.
                case "drivebywire" -> new SignalEmitterBlockDbw(metal());
                case "drivebysable" -> new SignalEmitterBlockDbs(metal());
                default -> new SignalEmitterBlock(metal());
            });

    /**
     * Declared as a BlockItem, but the supplier builds the SignalEmitterItem subclass around
     * whichever emitter block the flavour chose.
     */
    public static final DeferredItem<BlockItem> SIGNAL_EMITTER_ITEM = ITEMS.register("signal_emitter",
            () -> new dev.torbevia.wired.content.SignalEmitterItem(SIGNAL_EMITTER.get(), new Item.Properties()));

    /**
     * This block entity type is valid only on the block that SIGNAL_EMITTER resolves to.
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignalEmitterBlockEntity>> EMITTER_BE =
            BLOCK_ENTITIES.register("signal_emitter", () -> BlockEntityType.Builder.of(
                    SignalEmitterBlockEntity::new, SIGNAL_EMITTER.get()).build(null));

    // --- Programmable hopper ------------------------------------------------------------
    public static final DeferredBlock<ProgrammableHopperBlock> HOPPER = BLOCKS.register("programmable_hopper",
            () -> new ProgrammableHopperBlock(metal()));

    /**
     * A plain BlockItem, with none of the custom item behaviour the terminal and emitter items
     * have.
     */
    public static final DeferredItem<BlockItem> HOPPER_ITEM = ITEMS.register("programmable_hopper",
            () -> new BlockItem(HOPPER.get(), new Item.Properties()));

    /**
     * Bound to the single HOPPER block. The block-entity supplier runs after blocks have
     * registered, so HOPPER.get() is available.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProgrammableHopperBlockEntity>> HOPPER_BE =
            BLOCK_ENTITIES.register("programmable_hopper", () -> BlockEntityType.Builder.of(
                    ProgrammableHopperBlockEntity::new, HOPPER.get()).build(null));

    /**
     * Stack size is limited to 1, like the goggles.
     */
    public static final DeferredItem<FacingAdjusterItem> FACING_ADJUSTER = ITEMS.register("facing_adjuster",
            () -> new FacingAdjusterItem(new Item.Properties().stacksTo(1)));

    /**
     * Bound to whichever terminal class the flavour switch produced, so every backend variant
     * shares the same block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TerminalBlockEntity>> TERMINAL_BE =
            BLOCK_ENTITIES.register("terminal", () -> BlockEntityType.Builder.of(
                    TerminalBlockEntity::new, TERMINAL.get()).build(null));

    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MODID);
    /**
     * IMenuTypeExtension.create supplies a factory that also receives the extra data buffer sent
     * when the menu opens. This factory ignores that buffer and builds the menu from the window id
     * and player inventory alone.
     */
    public static final DeferredHolder<
            net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<dev.torbevia.wired.content.ProgrammableHopperMenu>> HOPPER_MENU =
            MENUS.register("programmable_hopper", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension
                    .create((id, inv, data) -> new dev.torbevia.wired.content.ProgrammableHopperMenu(id, inv)));
    /**
     * Like the hopper menu, this discards the extra open data and builds the menu from id and
     * inventory only.
     */
    public static final DeferredHolder<
            net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<dev.torbevia.wired.content.SignalEmitterMenu>> EMITTER_MENU =
            MENUS.register("signal_emitter", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension
                    .create((id, inv, data) -> new dev.torbevia.wired.content.SignalEmitterMenu(id, inv)));

    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * The icon supplier is called lazily, so the terminal item is fetched only when the tab first
     * renders.
     */
    public static final DeferredHolder<
            net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> TAB =
            TABS.register("main", () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .title(net.minecraft.network.chat.Component.translatable("itemGroup.walkers_wired"))
                    .icon(() -> TERMINAL_ITEM.get().getDefaultInstance())
                    .displayItems((params, out) -> {
                        // Entries appear in the tab in the order they are accepted: terminal,
                        // goggles, emitter, hopper, then adjuster.
                        out.accept(TERMINAL_ITEM.get());
                        out.accept(PILOT_GOGGLES.get());
                        out.accept(SIGNAL_EMITTER_ITEM.get());
                        out.accept(HOPPER_ITEM.get());
                        out.accept(FACING_ADJUSTER.get());
                    }).build());

    /**
     * NeoForge passes this mod's event bus and container in through the constructor.
     */
    public WiredWalkers(IEventBus modBus, ModContainer container) {
        // Pick the wire backend before anything registers; block classes depend on it.
        WireBackends.init();
        // Each register must be attached here for its holders to fill. A holder whose register is
        // never attached fails when get() is called.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        ARMOR_MATERIALS.register(modBus);
        TABS.register(modBus);
        // The common spec comes from WiredConfig, and the client spec from the client package.
        container.registerConfig(ModConfig.Type.COMMON, WiredConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, dev.torbevia.wired.client.WiredClientConfig.SPEC);
        // Payload types are declared on the mod bus during RegisterPayloadHandlersEvent; see
        // registerPayloads.
        modBus.addListener(WiredWalkers::registerPayloads);
        modBus.addListener((net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) -> {
            // CuriosCompat is reached only inside this check, so its classes are touched only when
            // Curios is loaded.
            if (net.neoforged.fml.ModList.get().isLoaded("curios")) {
                dev.torbevia.wired.compat.CuriosCompat.registerCapabilities(event);
            }
        });

        // Runs on every server start: the keymap is bound to the running server first, and only
        // then loaded.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            Keymap.attach(event.getServer());
            Keymap.load();
        });
        // The method reference takes its event type from WiredCommand.register's parameter, so the
        // listener fires on that event.
        NeoForge.EVENT_BUS.addListener(WiredCommand::register);
        // Release whatever terminal a logging-out player still holds.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) -> {
            // The pattern match limits the release to server-side players; other player types are
            // skipped.
            if (event.getEntity() instanceof ServerPlayer sp) {
                TerminalBlockEntity.releaseFor(sp);
            }
        });
        // Clear terminal state when the server stops.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> TerminalBlockEntity.clearAll());
        // Tick active terminal sessions after each server tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> TerminalBlockEntity.tickActive());

        // Logs how many key channels KeyIds.channels() exposes at construction time.
        LOGGER.info("Walkers Wired loaded: {} key channels available", KeyIds.channels().size());
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides register the payloads under version "1"; NeoForge checks this version during
        // connection, so a change here must ship to client and server together.
        final PayloadRegistrar registrar = event.registrar("1");
        // The next ten registrations are client-to-server: the client encodes each payload with
        // its CODEC and the server runs the handle method.
        registrar.playToServer(TerminalKeyPayload.TYPE, TerminalKeyPayload.CODEC,
                TerminalKeyPayload::handle);
        registrar.playToServer(TerminalExitPayload.TYPE, TerminalExitPayload.CODEC,
                TerminalExitPayload::handle);
        registrar.playToServer(TerminalEditPayload.TYPE, TerminalEditPayload.CODEC,
                TerminalEditPayload::handle);
        registrar.playToServer(TerminalBindPayload.TYPE, TerminalBindPayload.CODEC,
                TerminalBindPayload::handle);
        registrar.playToServer(TerminalFrequencyPayload.TYPE, TerminalFrequencyPayload.CODEC,
                TerminalFrequencyPayload::handle);
        registrar.playToServer(TerminalBankPayload.TYPE, TerminalBankPayload.CODEC,
                TerminalBankPayload::handle);
        registrar.playToServer(TerminalGearPayload.TYPE, TerminalGearPayload.CODEC,
                TerminalGearPayload::handle);
        registrar.playToServer(TerminalKeysPayload.TYPE, TerminalKeysPayload.CODEC,
                TerminalKeysPayload::handle);
        registrar.playToServer(TerminalLeanPayload.TYPE, TerminalLeanPayload.CODEC,
                TerminalLeanPayload::handle);
        registrar.playToServer(TerminalLeanKeyPayload.TYPE, TerminalLeanKeyPayload.CODEC,
                TerminalLeanKeyPayload::handle);
        // The last three go the other way: the server sends them, and handle runs on the client.
        registrar.playToClient(TerminalLeanKeySyncPayload.TYPE, TerminalLeanKeySyncPayload.CODEC,
                TerminalLeanKeySyncPayload::handle);
        registrar.playToClient(TerminalHudPayload.TYPE, TerminalHudPayload.CODEC,
                TerminalHudPayload::handle);
        registrar.playToClient(TerminalGearSyncPayload.TYPE, TerminalGearSyncPayload.CODEC,
                TerminalGearSyncPayload::handle);
    }
}
