// The host's client: the one Minecraft instance's local player and client level, joined to the
// integrated server by the loopback connection. The client level mirrors the server level's blocks and
// takes each block entity's update packet when the server sends a block update. It posts the client
// set-up events at load, and the tick, input and HUD events as its keyboard and mouse are used.
package host;

import com.mojang.blaze3d.platform.Window;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.IItemHandler;

import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

public final class Client {
    /** The screen each menu type opens, as the set-up registered it. */
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
    /** The renderer provider of each block entity type. */
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();
    /** The player renderer of each skin model. */
    public static final Map<PlayerSkin.Model, PlayerRenderer> PLAYER_RENDERERS = new EnumMap<>(PlayerSkin.Model.class);
    /** What the last frame drew: the HUD, then the open screen. */
    public static GuiGraphics lastFrame = new GuiGraphics(0, 0);
    /** The server side of the client's player, while joined. */
    private static ServerPlayer serverPlayer;

    private Client() {}

    /** The client's player of a server player, or null when it has no client in this host. */
    static LocalPlayer local(ServerPlayer player) {
        return player != null && player == serverPlayer ? Minecraft.getInstance().player : null;
    }

    /** The client set-up events, on each mod bus, in the order the game loads them. */
    static void setUp(List<IEventBus> buses) {
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) PLAYER_RENDERERS.put(model, new PlayerRenderer());
        Set<ModelResourceLocation> models = new HashSet<>();
        buses.forEach(bus -> bus.post(new FMLClientSetupEvent()));
        buses.forEach(bus -> bus.post(new RegisterMenuScreensEvent(SCREENS)));
        buses.forEach(bus -> bus.post(new ModelEvent.RegisterAdditional(models)));
        buses.forEach(bus -> bus.post(new EntityRenderersEvent.RegisterRenderers(BLOCK_ENTITY_RENDERERS)));
        buses.forEach(bus -> bus.post(new EntityRenderersEvent.AddLayers(PLAYER_RENDERERS)));
    }

    /**
     * One client tick, after the server's: the level ticks, then the tick event; the movement
     * input is read from the key bindings and offered to listeners; then a frame is drawn into
     * {@link #lastFrame}: the HUD event, then the open screen.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        follow(serverPlayer, minecraft.player);
        minecraft.level.tick();
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu != null && serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == menu.containerId) {
            serverPlayer.containerMenu.broadcastChanges(menu);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (minecraft.player == null) return;
        Options options = minecraft.options;
        Input input = new Input();
        input.up = options.keyUp.isDown();
        input.down = options.keyDown.isDown();
        input.left = options.keyLeft.isDown();
        input.right = options.keyRight.isDown();
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        // Both impulses stay at ±1 while sneaking here, whereas the game's keyboard input scales
        // them by the player's sneaking speed factor.
        input.forwardImpulse = (input.up ? 1 : 0) - (input.down ? 1 : 0);
        input.leftImpulse = (input.left ? 1 : 0) - (input.right ? 1 : 0);
        minecraft.player.input = input;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(input));
        Window window = minecraft.getWindow();
        GuiGraphics frame = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(frame));
        if (minecraft.screen != null) minecraft.screen.render(frame, 0, 0, 1.0f);
        lastFrame = frame;
    }

    /**
     * A key goes down (GLFW_PRESS, GLFW_REPEAT) or up (GLFW_RELEASE), as the game's keyboard
     * handler takes it: the open screen gets a press, else the key bindings follow the key; then
     * the key event is posted.
     */
    public static void key(int key, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        GLFW.setKey(key, action != GLFW.GLFW_RELEASE);
        if (minecraft.screen != null) {
            // A release reaches no open screen here, while the game's keyboard handler passes it
            // to the screen's keyReleased. The scancode and modifiers are always 0 here.
            if (action != GLFW.GLFW_RELEASE) minecraft.screen.keyPressed(key, 0, 0);
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.matches(key, 0)) mapping.setDown(action != GLFW.GLFW_RELEASE);
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action));
    }

    /** Opens the screen registered for the menu type over the client's copy of the menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void openScreen(MenuType<?> type, int containerId, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        MenuScreens.ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) return;
        AbstractContainerMenu menu = type.create(containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    /** Types the text into the open screen, a character at a time. */
    public static void type(String text) {
        for (char c : text.toCharArray()) Minecraft.getInstance().screen.charTyped(c, 0);
    }

    /** A mouse button goes down or up; whether the game keeps the click (no listener cancelled it). */
    public static boolean mouseButton(int button, int action) {
        GLFW.setMouseButton(button, action != GLFW.GLFW_RELEASE);
        return !NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled();
    }

    /** A left or right click at a point of the screen: the button event, then the open screen takes the click. */
    public static void click(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        if (mouseButton(button, GLFW.GLFW_PRESS) && screen != null) screen.mouseClicked(x, y, button);
        // The release only posts the button event here. The game's mouse handler also passes the
        // release to the open screen's mouseReleased.
        mouseButton(button, GLFW.GLFW_RELEASE);
    }

    /**
     * The mouse wheel turns, up for a positive delta, as the game's mouse handler takes it: the open
     * screen gets it at the cursor (0, 0, where frames draw it), else the scroll event is posted.
     */
    public static void scroll(double deltaY) {
        Screen screen = Minecraft.getInstance().screen;
        // The screen always gets a horizontal delta of 0 here. With no screen open, only the
        // scroll event is posted, whereas the game's mouse handler then moves the hotbar selection
        // unless a listener cancelled the event.
        if (screen != null) screen.mouseScrolled(0, 0, 0, deltaY);
        else NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaY));
    }

    /** The mouse moves: the player turns by these degrees, on the client and on the server. */
    public static void turn(float yaw, float pitch) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Degrees are added as given, with pitch left unclamped. The game's Entity.turn scales
        // mouse movement by 0.15 and keeps pitch within -90 to 90 degrees.
        player.setYRot(player.getYRot() + yaw);
        player.setXRot(player.getXRot() + pitch);
        serverPlayer.setYRot(player.getYRot());
        serverPlayer.setXRot(player.getXRot());
    }

    /** Joins a player by name to the server and makes it this client's player; returns its server player. */
    public static ServerPlayer connect(IntegratedServer server, String name) {
        ServerPlayer player = server.join(name);
        ServerLevel serverLevel = (ServerLevel) player.level();
        ClientLevel level = new ClientLevel(serverLevel.dimension());
        serverLevel.blockUpdateListener = (pos, state) -> mirror(serverLevel, level, pos);
        ListTag blocks = serverLevel.saveBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            mirror(serverLevel, level, new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z")));
        }
        LocalPlayer local = new LocalPlayer(level, player.getUUID(), name,
                new ClientPacketListener(payload -> Loopback.toServer(player, payload)));
        serverPlayer = player;
        follow(player, local);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = local;
        minecraft.gameMode = new MultiPlayerGameMode((containerId, buttonId) ->
                Loopback.onServer(player, () -> server.clickMenuButton(player, containerId, buttonId)));
        return player;
    }

    /** Leaves the world: the client has no player or level any more, and ticks on without them once. */
    static void disconnect() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        serverPlayer = null;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The local player takes the server player's place, look, sneaking, equipment, inventory and,
     * with Curios, curio slots.
     */
    static void follow(ServerPlayer player, LocalPlayer local) {
        for (EquipmentSlot slot : EquipmentSlot.values()) local.setItemSlot(slot, player.getItemBySlot(slot));
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) local.getInventory().setItem(i, inventory.getItem(i));
        local.getInventory().selected = inventory.selected;
        if (ModList.get().isLoaded("curios")) {
            IItemHandler from = CuriosApi.getCuriosInventory(player).orElseThrow().getEquippedCurios();
            IItemHandler to = CuriosApi.getCuriosInventory(local).orElseThrow().getEquippedCurios();
            for (int i = 0; i < from.getSlots(); i++) {
                to.extractItem(i, 1, false);
                to.insertItem(i, from.getStackInSlot(i), false);
            }
        }
        local.setPos(player.position().x, player.position().y, player.position().z);
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        local.setShiftKeyDown(player.isShiftKeyDown());
    }

    private static void mirror(ServerLevel from, ClientLevel to, BlockPos pos) {
        to.setBlock(pos, from.getBlockState(pos), 0);
        BlockEntity source = from.getBlockEntity(pos);
        BlockEntity copy = to.getBlockEntity(pos);
        if (source != null && copy != null
                && source.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            copy.loadWithComponents(packet.getTag(), to.registryAccess());
        }
    }
}
