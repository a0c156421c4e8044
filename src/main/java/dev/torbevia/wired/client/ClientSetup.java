/*
 * Connects the mod's client side to NeoForge. On client setup it gives the terminal block its
 * client callbacks, enables Curios support when that mod is present and adds a Ponder plugin. It
 * also subscribes terminal input, tick, movement and GUI render handlers to the game event bus.
 * The other mod-bus handlers register the terminal block entity renderer, the emitter and hopper
 * menu screens, and a goggle helmet layer on each player skin renderer. The class keeps no state,
 * and the game calls each handler at its own loading stage.
 */
package dev.torbevia.wired.client;

import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.client.ponder.WiredPonderPlugin;
import dev.torbevia.wired.compat.CuriosClientCompat;
import dev.torbevia.wired.content.TerminalBlock;
import dev.torbevia.wired.mixin.LivingLayersAccessor;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "walkers_wired", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
   private ClientSetup() {
   }

   @SubscribeEvent
   public static void onClientSetup(FMLClientSetupEvent event) {
      // The block's static hooks let common block code open client screens or start typing without
      // referring to client classes; they are set here during client setup.
      TerminalBlock.clientStartTyping = TerminalClient::enter;
      TerminalBlock.clientOpenScreen = pos -> Minecraft.getInstance().setScreen(new TerminalScreen(pos));
      // The Curios compat class is only touched when that mod is loaded.
      if (ModList.get().isLoaded("curios")) {
         CuriosClientCompat.register();
      }
      PonderIndex.addPlugin(new WiredPonderPlugin());

      // Gameplay events fire on NeoForge.EVENT_BUS, not the mod bus, so these listeners are added
      // by hand.
      NeoForge.EVENT_BUS.addListener((InputEvent.Key key) -> TerminalClient.onKey(key));
      NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post post) -> TerminalClient.onTick(post));
      NeoForge.EVENT_BUS.addListener((MovementInputUpdateEvent movement) -> TerminalClient.onMovementInput(movement));
      NeoForge.EVENT_BUS.addListener((InputEvent.MouseScrollingEvent scroll) -> TerminalClient.onScroll(scroll));
      NeoForge.EVENT_BUS.addListener((InputEvent.MouseButton.Pre pre) -> TerminalClient.onMouseButton(pre));
      // Listeners of equal priority run in registration order, so the lean overlay is drawn before
      // the terminal's own GUI pass.
      NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post post) -> LeanOverlay.render(post.getGuiGraphics()));
      NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post post) -> TerminalClient.onRender(post));
   }

   @SubscribeEvent
   public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
      // The constructor reference acts as the provider, receiving the renderer context for each
      // terminal.
      event.registerBlockEntityRenderer(WiredWalkers.TERMINAL_BE.get(), TerminalTextRenderer::new);
   }

   @SubscribeEvent
   public static void registerScreens(RegisterMenuScreensEvent event) {
      // Binds each menu type to its screen constructor, so when the server opens that menu the
      // client builds the matching screen.
      event.register(
         WiredWalkers.EMITTER_MENU.get(),
         (menu, inventory, title) -> new EmitterScreen(menu, inventory, title)
      );
      event.register(
         WiredWalkers.HOPPER_MENU.get(),
         (menu, inventory, title) -> new ProgrammableHopperScreen(menu, inventory, title)
      );
   }

   @SubscribeEvent
   public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
      // Each player model kind has its own renderer, and the layer is added to every one found; a
      // null renderer is skipped.
      for (PlayerSkin.Model model : event.getSkins()) {
         PlayerRenderer skin = event.getSkin(model);
         // The accessor mixin exposes the renderer's layer list so the goggle layer can be
         // appended.
         if (skin != null) {
            ((LivingLayersAccessor)skin).wired$layers().add(new GoggleHelmetLayer(skin));
         }
      }
   }

   @SubscribeEvent
   public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
      String[] names = {};
      for (String name : names) {
         event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("walkers_wired", "block/" + name)));
      }
   }
}
