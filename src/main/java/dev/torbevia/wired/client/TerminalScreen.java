package dev.torbevia.wired.client;

import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.network.TerminalBankPayload;
import dev.torbevia.wired.network.TerminalBindPayload;
import dev.torbevia.wired.network.TerminalEditPayload;
import dev.torbevia.wired.network.TerminalFrequencyPayload;
import dev.torbevia.wired.network.TerminalLeanKeyPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The terminal's key-binding screen: a panel skinned with the
 * {@code terminal_panel.png} texture and a keyboard of drawn keycaps, so key
 * positions and hit-testing stay in code.
 *
 * <p>Assignments edit a local draft and go to the server on SAVE or when the
 * screen closes. Mouse buttons and the wheel are bindable keys too, and the
 * selected key's frequency slots can be filled from the inventory.</p>
 */
public class TerminalScreen extends Screen {
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"walkers_wired", "textures/gui/terminal_panel.png");

	/** Panel size in design space. */
	private static final int PANEL_W = 360;
	private static final int PANEL_H = 430;
	private static final int KEY_W = 30;
	private static final int KEY_H = 18;
	private static final int GAP = 4;
	private static final int ROW_H = 21;

	private static final int PAPER_INK = 0xFF3A2E22;
	private static final int PAPER_DIM = 0xFF7A6A55;
	private static final int BRASS = 0xFFD8B25A;
	private static final int LIGHT = 0xFFE8EDF2;
	private static final int DIM = 0xFF9A8F80;

	private final BlockPos pos;
	private final List<KeyCap> keys = new ArrayList<>();
	private final Map<String, Action> draft = new LinkedHashMap<>();
	/** Keys touched since the last SAVE; only these are sent to the server. */
	private final Set<String> dirty = new LinkedHashSet<>();
	/** Bank the draft was loaded for; a bank switch reloads it from the synced BE. */
	private int draftBank = Integer.MIN_VALUE;
	private int x0;
	private int y0;
	/** GUI scale applied to the whole panel, fitting it to small screens. */
	private float uiScale = 1f;
	/** Inventory slot position currently picked up for a frequency, or -1. */
	private int cursorIndex = -1;

	/** Key name being edited, or null. */
	private @Nullable String selected;
	private @Nullable EditBox channelBox;
	/** The terminal's text and its mode (signal / text), sent on SAVE or close. */
	private @Nullable EditBox textBox;
	private int textMode;

	public TerminalScreen(BlockPos pos) {
		super(Component.translatable("walkers_wired.screen.title"));
		this.pos = pos;
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// No vanilla background: the world stays visible around the panel.
	}

	@Override
	protected void init() {
		super.init();
		updateUiScale();
		// The panel is centred in unscaled space. Since scaling is about the screen centre, it
		// stays centred at any uiScale.
		x0 = (width - PANEL_W) / 2;
		y0 = (height - PANEL_H) / 2;
		// init runs again on every resize. Keycaps are rebuilt rather than appended, and the draft
		// restarts from the terminal's bindings.
		keys.clear();
		draft.clear();
		dirty.clear();
		TerminalBlockEntity terminal = terminal();
		draft.putAll(terminal != null ? terminal.bindings() : Map.of());
		// MIN_VALUE is never a real bank. While no terminal is loaded it marks the draft as
		// unloaded, so syncDraftBank reloads it once the terminal appears.
		draftBank = terminal != null ? terminal.bank() : Integer.MIN_VALUE;
		// Make this terminal the active one while the screen is open.
		if (!pos.equals(TerminalClient.activePos()))
			TerminalClient.setActive(pos);
		buildKeys();

		channelBox = new EditBox(this.font, x0 + 66, y0 + 62, 200, 18,
				Component.translatable("walkers_wired.screen.channel"));
		// Channel names are limited to 64 characters.
		channelBox.setMaxLength(64);
		addRenderableWidget(channelBox);
		// selected is not reset by init, so after a resize the channel box is refilled for the key
		// still being edited.
		if (selected != null) {
			String channel = terminal != null ? terminal.channelFor(selected) : null;
			channelBox.setValue(channel == null ? "" : channel);
		}

		textBox = new EditBox(this.font, x0 + 66, y0 + 140, 180, 18,
				Component.translatable("walkers_wired.screen.text"));
		textBox.setMaxLength(TerminalBlockEntity.MAX_TEXT);
		textBox.setValue(terminal != null ? terminal.text : "");
		addRenderableWidget(textBox);
		textMode = terminal != null ? terminal.mode : TerminalBlockEntity.MODE_SIGNAL;
	}


	/** Reloads the draft when the synced bank changes (not each frame). */
	private void syncDraftBank() {
		TerminalBlockEntity terminal = terminal();
		int bank = terminal == null ? Integer.MIN_VALUE : terminal.bank();
		// An unchanged bank keeps the draft and its unsaved edits from frame to frame.
		if (bank == draftBank) return;
		draftBank = bank;
		draft.clear();
		dirty.clear();
		if (terminal != null) draft.putAll(terminal.bindings());
		if (selected != null && channelBox != null) {
			String channel = terminal != null ? terminal.channelFor(selected) : null;
			channelBox.setValue(channel == null ? "" : channel);
		}
	}

	/** Selects a key for editing and loads its channel text from the terminal,
	 *  or from the local keymap when the terminal isn't loaded. */
	private void selectKey(String key) {
		// The key being left goes out first, so a channel typed for it is not lost.
		if (selected != null && !selected.equals(key)) sendBindings();
		selected = key;
		if (channelBox != null) {
			channelBox.setValue(savedChannel(key));
			channelBox.setEditable(true);
		}
	}

	/** The key's channel as the box shows it: the terminal's, or the local keymap's without one. */
	private String savedChannel(String key) {
		TerminalBlockEntity terminal = terminal();
		String channel = terminal != null
				? terminal.channelFor(key) : Keymap.get().channelFor(key);
		return channel == null ? "" : channel;
	}

	@Override
	public void removed() {
		// Runs however the screen goes away, including through onClose.
		TerminalClient.detach();
		super.removed();
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the terminal is open.
		return false;
	}

	/**
	 * Null when no level is loaded or the block at pos is not a terminal.
	 */
	private @Nullable TerminalBlockEntity terminal() {
		if (minecraft == null || minecraft.level == null) return null;
		return minecraft.level.getBlockEntity(pos) instanceof TerminalBlockEntity t ? t : null;
	}

	/**
	 * Resolved to a plain String at build time, so keycap labels only change on the next init.
	 */
	private static String tr(String key, Object... args) {
		return Component.translatable(key, args).getString();
	}

	// --- keyboard layout --------------------------------------------------

	private void buildKeys() {
		int row0Y = y0 + 162;
		int[] row1 = {'1','2','3','4','5','6','7','8','9','0'};
		int[] row2 = {'Q','W','E','R','T','Y','U','I','O','P'};
		int[] row3 = {'A','S','D','F','G','H','J','K','L'};
		int[] row4 = {'Z','X','C','V','B','N','M'};
		addRow(row1, 0, row0Y);
		addRow(row2, 1, row0Y);
		addRow(row3, 2, row0Y);
		addRow(row4, 3, row0Y);

		// The bottom row of special keys sits directly under the four character rows.
		int bottom = row0Y + 4 * ROW_H;
		keys.add(new KeyCap(GLFW.GLFW_KEY_SPACE, "SPACE", x0 + 10, bottom, 62, KEY_H));
		String[] mouse = {
				tr("walkers_wired.key.short.mouse_left"),
				tr("walkers_wired.key.short.mouse_right"),
				tr("walkers_wired.key.short.mouse_middle"),
				tr("walkers_wired.key.short.mouse_4"),
				tr("walkers_wired.key.short.mouse_5")};
		int mx = x0 + 78;
		// Mouse buttons use codes 1000 and up, the wheel 2000/2001.
		for (int i = 0; i < mouse.length; i++)
			keys.add(new KeyCap(KeyIds.MOUSE_BASE + i, mouse[i], mx + i * 28, bottom, 26, KEY_H));
		int wheelX = x0 + 222;
		keys.add(new KeyCap(KeyIds.SCROLL_UP, tr("walkers_wired.key.short.scroll_up"), wheelX, bottom, 28, KEY_H));
		keys.add(new KeyCap(KeyIds.SCROLL_DOWN, tr("walkers_wired.key.short.scroll_down"), wheelX + 31, bottom, 28, KEY_H));
		int arrows = x0 + 286;
		keys.add(new KeyCap(GLFW.GLFW_KEY_UP, "\u2191", arrows, bottom, 16, KEY_H));
		keys.add(new KeyCap(GLFW.GLFW_KEY_DOWN, "\u2193", arrows + 18, bottom, 16, KEY_H));
		keys.add(new KeyCap(GLFW.GLFW_KEY_LEFT, "\u2190", arrows + 36, bottom, 16, KEY_H));
		keys.add(new KeyCap(GLFW.GLFW_KEY_RIGHT, "\u2192", arrows + 54, bottom, 16, KEY_H));
	}

	private void addRow(int[] glfwKeys, int row, int baseY) {
		// For ten keys: 10*30 + 9*4 = 336 wide, so startX = x0 + (360 - 336) / 2 = x0 + 12. Seven
		// keys give 234 wide and start at x0 + 63.
		int rowW = glfwKeys.length * KEY_W + (glfwKeys.length - 1) * GAP;
		int startX = x0 + (PANEL_W - rowW) / 2;
		int y = baseY + row * ROW_H;
		for (int i = 0; i < glfwKeys.length; i++)
			keys.add(new KeyCap(glfwKeys[i], labelOf(glfwKeys[i]), startX + i * (KEY_W + GAP), y, KEY_W, KEY_H));
	}

	private static String labelOf(int glfwKey) {
		String name = KeyIds.name(glfwKey);
		// Codes KeyIds cannot name show as "?". Clicking such a key does nothing.
		return name == null ? "?" : name.toUpperCase(Locale.ROOT);
	}

	/**
	 * Fits the panel to the screen: the GUI scale shrinks as the window does,
	 * clamped between 0.2 and 1.
	 */
	private void updateUiScale() {
		// Leaves a 3px margin on each side. For a 200x300 window: min(194/360, 294/430) =
		// min(0.539, 0.684), so the scale is 0.539.
		float fit = Math.min((width - 6f) / PANEL_W, (height - 6f) / PANEL_H);
		// Below 0.2 the panel is allowed to overflow the window rather than shrink further.
		uiScale = Math.max(0.2f, Math.min(1f, fit));
	}

	/** Maps a screen-space mouse position into the scaled panel's own space. */
	private double toDesignX(double mx) {
		// This is the inverse of the pose transform in render. With width 400, uiScale 0.5 and mx
		// 300: (300 - 200) / 0.5 + 200 = 400 in design space.
		return (mx - width / 2.0) / uiScale + width / 2.0;
	}

	private double toDesignY(double my) {
		return (my - height / 2.0) / uiScale + height / 2.0;
	}

	// --- rendering ----------------------------------------------------------

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		updateUiScale();
		syncDraftBank();
		// Mouse position in panel (design) space, used for all drawing and hovering below.
		int dmx = (int) Math.round(toDesignX(mouseX));
		int dmy = (int) Math.round(toDesignY(mouseY));

		// Draw the panel at its scaled size so small windows still fit it whole.
		graphics.pose().pushPose();
		// Scale about the screen centre. This must match toDesignX/toDesignY, or clicks and hovers
		// would miss what is drawn.
		graphics.pose().translate(width / 2f, height / 2f, 0f);
		graphics.pose().scale(uiScale, uiScale, 1f);
		graphics.pose().translate(-width / 2f, -height / 2f, 0f);

		// Panel skin: top 300px of the texture, then the inventory well below.
		graphics.blit(TEXTURE, x0, y0, 0f, 0f, PANEL_W, 300, 512, 512);
		graphics.fill(x0, y0 + 296, x0 + PANEL_W, y0 + PANEL_H, 0xFF1E1B19);
		// Thin rims on the inventory well.
		graphics.fill(x0, y0 + 296, x0 + PANEL_W, y0 + 298, 0xFFB28C4A);
		graphics.fill(x0, y0 + PANEL_H - 2, x0 + PANEL_W, y0 + PANEL_H, 0xFFB28C4A);
		// Side edges of the panel.
		graphics.fill(x0, y0, x0 + 2, y0 + PANEL_H, 0xFF3A291E);
		graphics.fill(x0 + PANEL_W - 2, y0, x0 + PANEL_W, y0 + PANEL_H, 0xFF3A291E);

		// Title bar: title on the left, link status on the right.
		graphics.drawString(this.font, this.title, x0 + 18, y0 + 14, BRASS, false);
		renderTitleRight(graphics);

		renderPaper(graphics);
		renderBankButtons(graphics, dmx, dmy);
		renderFrequency(graphics, dmx, dmy);
		renderText(graphics, dmx, dmy);
		renderInventory(graphics, dmx, dmy);
		renderKeyboard(graphics, dmx, dmy);
		renderButtons(graphics, dmx, dmy);
		// Widgets get the design-space mouse position so their hover state matches the scaled
		// drawing.
		super.render(graphics, dmx, dmy, partialTick);

		graphics.pose().popPose();
	}

	private void renderTitleRight(GuiGraphics graphics) {
		TerminalBlockEntity terminal = terminal();
		Component status;
		if (terminal != null && terminal.linkedWalker != null)
			status = Component.translatable("walkers_wired.screen.bound",
					Component.literal(terminal.linkedWalker.toString().substring(0, 8)));
		else
			status = Component.translatable("walkers_wired.screen.unbound");
		int sw = this.font.width(status);
		graphics.drawString(this.font, status, x0 + PANEL_W - 18 - sw, y0 + 14, DIM, false);
	}

	/** The sheet: current assignment, the channel label and hints. */
	private void renderPaper(GuiGraphics graphics) {
		int px = x0 + 20;
		int py = y0 + 42;
		if (selected == null) {
			graphics.drawString(this.font, Component.translatable("walkers_wired.screen.pick"), px, py, PAPER_DIM, false);
			graphics.drawString(this.font, Component.translatable("walkers_wired.screen.cycle"), px, py + 12, PAPER_DIM, false);
			return;
		}
		Action action = draft.getOrDefault(selected, Action.NONE);
		Component value = action == Action.NONE
				? Component.translatable("walkers_wired.hud.unbound")
				: Component.translatable(action.translationKey());
		graphics.drawString(this.font, Component.literal(KeyIds.display(selected) + "  \u2192  ").append(value), px, py, PAPER_INK, false);
		graphics.drawString(this.font, Component.translatable("walkers_wired.screen.channel"), px, py + 24, PAPER_INK, false);
		graphics.drawString(this.font, Component.translatable("walkers_wired.screen.cycle"), px, py + 80, PAPER_DIM, false);
	}

	/** Bank tabs; the active bank is highlighted. */
	private void renderBankButtons(GuiGraphics graphics, int mx, int my) {
		TerminalBlockEntity terminal = terminal();
		int bank = terminal == null ? TerminalBlockEntity.SAMPLE_BANK : terminal.bank();
		int bx = x0 + PANEL_W - 154;
		int by = y0 + 28;
		// Six tabs. Tab 0 is the sample bank and shows a translated label; the others show their
		// number.
		for (int i = 0; i < TerminalBlockEntity.BANKS; i++) {
			int bbx = bx + i * 24;
			boolean hover = mx >= bbx && mx < bbx + 20 && my >= by && my < by + 14;
			boolean active = i == bank;
			graphics.fill(bbx, by, bbx + 20, by + 14,
					active ? 0xFF8A6F3A : hover ? 0xFF4A4038 : 0xFF332D27);
			graphics.fill(bbx, by, bbx + 20, by + 1, active ? BRASS : 0xFF5A5046);
			String label = i == TerminalBlockEntity.SAMPLE_BANK ? Component.translatable("walkers_wired.bank.sample").getString()
					: String.valueOf(i);
			int lw = this.font.width(label);
			graphics.drawString(this.font, label, bbx + (20 - lw) / 2, by + 3,
					active ? 0xFF1E1710 : LIGHT, false);
		}
	}

	/** Lean-key button and the two frequency slots of the selected key. */
	private void renderFrequency(GuiGraphics graphics, int mx, int my) {
		if (selected == null) return;
		TerminalBlockEntity terminal = terminal();
		if (terminal == null) return;
		graphics.drawString(this.font, Component.translatable("walkers_wired.screen.frequency"), x0 + 20, y0 + 100, PAPER_INK, false);
		// Lean-key button: shows the current lean key; clicking sets the selected key.
		paperButton(graphics, Component.translatable("walkers_wired.screen.lean_key",
				Component.literal(KeyIds.display(terminal.leanKey()))), x0 + 250, y0 + 96, mx, my);

		// The selected key's slots in the current bank are base and base + 1. Slots 0 and 1 belong
		// to bank 0.
		int base = terminal.freqBase();
		// When both slots of this bank are empty and it is not the sample bank,
		// show the items of the first slots (bank 0) instead, dimmed; drops still
		// go into this bank.
		boolean sampleFallback = terminal.frequency(selected, base).isEmpty()
				&& terminal.frequency(selected, base + 1).isEmpty()
				&& !terminal.isSampleBank();
		for (int slot = 0; slot < 2; slot++) {
			int sx = x0 + 66 + slot * 22;
			int sy = y0 + 96;
			graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF6B5A44);
			graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF3A3128);
			ItemStack stack = terminal.frequency(selected, base + slot);
			boolean fromSample = false;
			if (stack.isEmpty() && sampleFallback) {
				// slot is 0 or 1 here, which reads bank 0's item for the same position.
				stack = terminal.frequency(selected, slot);
				fromSample = !stack.isEmpty();
			}
			if (!stack.isEmpty()) {
				graphics.renderItem(stack, sx + 1, sy + 1);
				if (fromSample) {
					// Dimmed: the item comes from bank 0, not from this bank.
					graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0x88000000);
				} else {
					graphics.renderItemDecorations(this.font, stack, sx + 1, sy + 1);
				}
				if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18)
					graphics.renderTooltip(this.font, stack, mx, my);
			}
		}
	}

	/** The text box's label and the mode button, which flips between signal and text. */
	private void renderText(GuiGraphics graphics, int mx, int my) {
		graphics.drawString(this.font, Component.translatable("walkers_wired.screen.text"), x0 + 20, y0 + 145, PAPER_INK, false);
		paperButton(graphics, Component.translatable(textMode == TerminalBlockEntity.MODE_TEXT
				? "walkers_wired.screen.mode.text" : "walkers_wired.screen.mode.signal"), x0 + 250, y0 + 140, mx, my);
	}

	/** A 90 by 18 button on the paper, lit while hovered. */
	private void paperButton(GuiGraphics graphics, Component label, int x, int y, int mx, int my) {
		boolean hover = onPaperButton(mx, my, x, y);
		graphics.fill(x, y, x + 90, y + 18, hover ? 0xFF4A4038 : 0xFF332D27);
		graphics.fill(x, y, x + 90, y + 1, hover ? BRASS : 0xFF5A5046);
		graphics.drawString(this.font, label, x + 4, y + 5, hover ? BRASS : LIGHT, false);
	}

	/** Whether a design-space point is on the paper button at x, y. */
	private static boolean onPaperButton(double mx, double my, int x, int y) {
		return mx >= x && mx < x + 90 && inBand(my, y);
	}

	/** Slot origin of the inventory grid (design space). */
	private int invX() {
		return x0 + 20;
	}

	private int invY() {
		return y0 + 300;
	}

	/** The player inventory: clicking a slot picks its item up for a frequency. */
	private void renderInventory(GuiGraphics graphics, int mx, int my) {
		if (minecraft == null || minecraft.player == null) return;
		graphics.drawString(this.font, Component.translatable("walkers_wired.screen.inventory"), invX(), invY() - 12, DIM, false);
		// Main rows (9..35) then the hotbar (0..8).
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				drawInvSlot(graphics, minecraft.player.getInventory().getItem(9 + row * 9 + col),
						invX() + col * 18, invY() + row * 18, mx, my);
		for (int col = 0; col < 9; col++)
			drawInvSlot(graphics, minecraft.player.getInventory().getItem(col),
					invX() + col * 18, invY() + 60, mx, my);

		// The item carried to the frequency drop.
		if (cursorIndex >= 0 && minecraft.player != null) {
			ItemStack carried = minecraft.player.getInventory().getItem(cursorIndex);
			if (!carried.isEmpty()) {
				graphics.renderItem(carried, mx - 8, my - 8);
				graphics.renderItemDecorations(this.font, carried, mx - 8, my - 8);
			}
		}
	}

	private void drawInvSlot(GuiGraphics graphics, ItemStack stack, int sx, int sy, int mx, int my) {
		graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF3A3128);
		graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF241F1A);
		if (!stack.isEmpty()) {
			graphics.renderItem(stack, sx + 1, sy + 1);
			graphics.renderItemDecorations(this.font, stack, sx + 1, sy + 1);
			if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18)
				graphics.renderTooltip(this.font, stack, mx, my);
		}
	}

	private void renderKeyboard(GuiGraphics graphics, int mx, int my) {
		// A handle of 0 means no window, and held keys are then never shown.
		long handle = minecraft == null ? 0L : minecraft.getWindow().getWindow();
		for (KeyCap key : keys) {
			String id = KeyIds.name(key.code());
			// A key with no name always counts as unbound.
			boolean bound = (id == null ? Action.NONE : draft.getOrDefault(id, Action.NONE)) != Action.NONE;
			boolean held = handle != 0L && KeyState.held(handle, key.code());
			boolean hover = mx >= key.x() && mx < key.x() + key.w() && my >= key.y() && my < key.y() + key.h();
			boolean isSelected = id != null && id.equals(selected);
			int fill = held ? 0xFFB9A77C : hover ? 0xFF3A332B : 0xFF2B2621;
			int rim = held ? 0xFFF0E2B8 : isSelected ? BRASS : 0xFF4A423A;
			graphics.fill(key.x(), key.y(), key.x() + key.w(), key.y() + key.h(), fill);
			graphics.fill(key.x(), key.y(), key.x() + key.w(), key.y() + 1, rim);
			graphics.fill(key.x(), key.y() + key.h() - 1, key.x() + key.w(), key.y() + key.h(), 0xFF15130F);
			int labelColor = held ? 0xFF2A241C : bound ? LIGHT : DIM;
			int lw = this.font.width(key.label());
			graphics.drawString(this.font, key.label(), key.x() + (key.w() - lw) / 2, key.y() + (key.h() - 8) / 2 + 1, labelColor, false);
			if (bound) graphics.fill(key.x() + key.w() - 4, key.y() + key.h() - 4,
					key.x() + key.w() - 2, key.y() + key.h() - 2, BRASS);
		}
	}

	private void renderButtons(GuiGraphics graphics, int mx, int my) {
		int by = y0 + 272;
		for (Button button : Button.values()) {
			int bx = x0 + button.offsetX;
			boolean hover = mx >= bx && mx < bx + button.width && my >= by && my < by + KEY_H;
			graphics.fill(bx, by, bx + button.width, by + KEY_H, hover ? 0xFF4A4038 : 0xFF332D27);
			graphics.fill(bx, by, bx + button.width, by + 1, hover ? BRASS : 0xFF5A5046);
			Component label = Component.translatable(button.key);
			int lw = this.font.width(label);
			graphics.drawString(this.font, label, bx + (button.width - lw) / 2, by + 5, hover ? BRASS : LIGHT, false);
		}
	}

	// --- input --------------------------------------------------------------

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Recompute the scale so hit-testing never uses a value from before a resize.
		updateUiScale();
		// Panel widgets (the channel EditBox) live in design space, like the keys.
		mouseX = toDesignX(mouseX);
		mouseY = toDesignY(mouseY);
		for (Button b : Button.values()) {
			int bx = x0 + b.offsetX;
			int by = y0 + 272;
			// inBand() tests only the vertical band. Callers supply the horizontal bounds, and it fits
			// 18px-high targets only.
			if (mouseX >= bx && mouseX < bx + b.width && inBand(mouseY, by)) {
				onButton(b);
				return true;
			}
		}
		// Lean-key button, bank tabs, frequency slots, inventory.
		TerminalBlockEntity entity = terminal();
		// The click is consumed even with no key selected; in that case nothing is sent.
		if (onPaperButton(mouseX, mouseY, x0 + 250, y0 + 96)) {
			if (selected != null)
				PacketDistributor.sendToServer(new TerminalLeanKeyPayload(pos, selected));
			return true;
		}
		if (onPaperButton(mouseX, mouseY, x0 + 250, y0 + 140)) {
			textMode = textMode == TerminalBlockEntity.MODE_TEXT
					? TerminalBlockEntity.MODE_SIGNAL : TerminalBlockEntity.MODE_TEXT;
			return true;
		}
		// Bank tabs are 14px high, so they use their own bounds instead of inBand().
		for (int i = 0; i < TerminalBlockEntity.BANKS; i++) {
			int bbx = x0 + PANEL_W - 154 + i * 24;
			int by = y0 + 28;
			if (mouseX >= bbx && mouseX < bbx + 20 && mouseY >= by && mouseY < by + 14) {
				// Only a request is sent. The draft reloads when the synced bank changes, through
				// syncDraftBank in render.
				PacketDistributor.sendToServer(new TerminalBankPayload(pos, i));
				return true;
			}
		}
		if (selected != null) {
			for (int slot = 0; slot < 2; slot++) {
				int sx = x0 + 66 + slot * 22;
				int sy = y0 + 96;
				if (mouseX >= sx && mouseX < sx + 18 && inBand(mouseY, sy)) {
					// Without a loaded terminal, the raw slot 0 or 1 is sent.
					dropFrequency(entity == null ? slot : entity.freqBase() + slot);
					return true;
				}
			}
		}
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++) {
				int sx = invX() + col * 18;
				int sy = invY() + row * 18;
				if (mouseX >= sx && mouseX < sx + 18 && inBand(mouseY, sy)) {
					pickFromInventory(9 + row * 9 + col);
					return true;
				}
			}
		for (int col = 0; col < 9; col++) {
			int sx = invX() + col * 18;
			int sy = invY() + 60;
			if (mouseX >= sx && mouseX < sx + 18 && inBand(mouseY, sy)) {
				pickFromInventory(col);
				return true;
			}
		}

		// Keys are tested last, after the buttons, tabs, frequency slots and inventory.
		for (KeyCap key : keys) {
			if (mouseX >= key.x() && mouseX < key.x() + key.w() && inBand(mouseY, key.y())) {
				String id = KeyIds.name(key.code());
				// A keycap without a name swallows the click.
				if (id == null) return true;
				// First click selects the key; further clicks cycle its action
				// (right click cycles backwards).
				if (!id.equals(selected)) {
					selectKey(id);
					return true;
				}
				cycle(id, button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? -1 : 1);
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	private static boolean inBand(double mouseY, int topY) {
		return mouseY >= topY && mouseY < topY + KEY_H;
	}

	/** Picks an inventory stack up, or back down; the drop happens on a slot. */
	private void pickFromInventory(int index) {
		if (minecraft == null || minecraft.player == null) return;
		// Clicking the same slot again puts the item back down.
		cursorIndex = cursorIndex == index ? -1 : index;
	}

	/** Drops the carried stack (or the selected hotbar item) into a freq slot. */
	private void dropFrequency(int slot) {
		if (selected == null) return;
		int index = cursorIndex;
		// With nothing picked up, the player's currently selected hotbar slot is sent instead.
		if (index < 0 && minecraft != null && minecraft.player != null)
			index = minecraft.player.getInventory().selected;
		PacketDistributor.sendToServer(new TerminalFrequencyPayload(pos, selected, slot, index));
		// The pick is cleared after every drop, even if the server rejects it.
		cursorIndex = -1;
	}

	private void cycle(String key, int dir) {
		Action current = draft.getOrDefault(key, Action.NONE);
		Action[] values = Action.values();
		// floorMod keeps the index in range in both directions. With five actions, ordinal 0 and
		// dir -1 gives floorMod(-1, 5) = 4, so a backwards cycle wraps to the last action.
		Action next = values[Math.floorMod(current.ordinal() + dir, values.length)];
		// The draft never stores NONE: an unbound key has no entry, and every reader falls back to
		// NONE through getOrDefault.
		if (next == Action.NONE) draft.remove(key);
		else draft.put(key, next);
		dirty.add(key);   // only touched keys hit the network
	}

	private void onButton(Button button) {
		switch (button) {
			case SAVE -> {
				sendBindings();
				sendText();
				if (minecraft != null && minecraft.player != null)
					minecraft.player.displayClientMessage(Component.translatable("walkers_wired.screen.saved"), true);
			}
			case CLEAR -> {
				if (selected != null) {
					// The removal is marked dirty so the next send carries NONE for this key.
					draft.remove(selected);
					dirty.add(selected);
				}
			}
			case CLOSE -> onClose();
		}
	}

	private void sendBindings() {
		// A channel typed for the selected key is an edit of that key too.
		if (selected != null && channelBox != null && !channelBox.getValue().equals(savedChannel(selected)))
			dirty.add(selected);
		if (dirty.isEmpty()) return;
		// Copy the keys before clearing dirty. Once it is cleared, a second call from SAVE
		// followed by close sends again only a channel the terminal does not hold yet.
		List<String> keys = new ArrayList<>(dirty);
		dirty.clear();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			// Only the final payload of a batch carries last = true.
			boolean last = i == keys.size() - 1;
			Action action = draft.getOrDefault(key, Action.NONE);
			// Only the selected key takes its channel from the edit box. Other keys resend what
			// the terminal holds, or an empty string when the terminal isn't loaded.
			String channel = key.equals(selected) && channelBox != null
					? channelBox.getValue()
					: (terminal() != null ? terminal().channelFor(key) : "");
			PacketDistributor.sendToServer(new TerminalBindPayload(pos, key, action.id(), channel, last));
		}
	}

	/** Sends the text and mode when either differs from the terminal's. */
	private void sendText() {
		TerminalBlockEntity terminal = terminal();
		if (textBox == null || terminal != null && terminal.mode == textMode
				&& terminal.text.equals(textBox.getValue())) return;
		PacketDistributor.sendToServer(new TerminalEditPayload(pos, textMode, textBox.getValue()));
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Escape goes through onClose so pending edits are still sent.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_F5) {
			// F5 cycles the camera as in game and refreshes the entity post effect.
			if (minecraft != null) {
				minecraft.options.setCameraType(minecraft.options.getCameraType().cycle());
				if (minecraft.getCameraEntity() != null)
					minecraft.gameRenderer.checkEntityPostEffect(minecraft.getCameraEntity());
			}
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public void onClose() {
		// Send before the screen closes, while selected and channelBox still hold the edit.
		sendBindings();
		sendText();
		super.onClose();
	}

	/**
	 * code is a GLFW key, 1000+ for mouse buttons or 2000/2001 for the wheel. x and y are in
	 * design space.
	 */
	private record KeyCap(int code, String label, int x, int y, int w, int h) {}

	/**
	 * offsetX is relative to x0. All buttons share the row at y0 + 272 and are KEY_H high.
	 */
	private enum Button {
		SAVE("walkers_wired.screen.save", 20, 100),
		CLEAR("walkers_wired.screen.clear", 130, 100),
		CLOSE("walkers_wired.screen.close", 240, 100);

		private final String key;
		private final int offsetX;
		private final int width;

		Button(String key, int offsetX, int width) {
			this.key = key;
			this.offsetX = offsetX;
			this.width = width;
		}
	}
}
