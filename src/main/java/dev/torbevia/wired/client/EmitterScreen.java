/*
 * Draws and drives a two-page configuration screen for a signal emitter, reading every value from
 * the menu and sending each edit to the server as a container button id. The frequency page shows
 * mode, pulse and interval controls plus item slots; the program page switches between a
 * scrollable program list and an editor for the selected program. init builds every widget once
 * and sorts them into page groups, and render then toggles their visibility and relabels them each
 * frame from menu state. The whole panel is drawn scaled around the screen centre, so every mouse
 * event is mapped back into unscaled layout coordinates before hit-testing.
 */
package dev.torbevia.wired.client;

import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.SignalEmitterMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class EmitterScreen extends AbstractContainerScreen<SignalEmitterMenu> {
    /**
     * Colours are ARGB ints with full alpha, passed straight to GuiGraphics fill and drawString.
     */
    private static final int BG = 0xFF15171A;
    private static final int BORDER = 0xFF6E5327;
    private static final int ACCENT = 0xFFD8A657;
    private static final int TEXT = 0xFFE8EDF2;
    private static final int FAINT = 0xFF93A1B0;
    private static final int ROW_BG = 0xFF1C1F23;
    private static final int ROW_ON = 0xFF2E3A45;
    private static final int LINK_BLUE = 0xFF8FB0CC;
    /**
     * Program list row r spans y from ROW_TOP + r * ROW_STEP for ROW_H pixels, leaving a 1px gap
     * below it; row 2, for example, covers panel y 52 to 60.
     */
    private static final int ROW_TOP = 32;
    private static final int ROW_STEP = 10;
    private static final int ROW_H = 9;
    private static final int VISIBLE_ROWS = 10;

    /**
     * Buttons are grouped by page so refreshPageButtons and setPage can show or hide a whole group
     * by flipping visible.
     */
    private final List<Button> pageOneButtons = new ArrayList<>();
    private final List<Button> listButtons = new ArrayList<>();
    private final List<Button> editButtons = new ArrayList<>();
    /**
     * Holds only the top row of the edit grid, which is hidden while the selected program targets
     * a link.
     */
    private final List<Button> channelButtons = new ArrayList<>();
    private final Button[] modeButtons = new Button[3];
    private Button sequentialButton;
    private Button targetWireButton;
    private Button targetLinkButton;

    /**
     * Index of the first program drawn in the list, kept within 0 to max(0, programCount -
     * VISIBLE_ROWS) by render and mouseScrolled.
     */
    private int listOffset;
    private boolean programsPage;
    private boolean editingProgram;
    /**
     * Can point past the end after programs are removed; setPage and renderEditLabels each clamp
     * it before use.
     */
    private int selectedProgram;
    /**
     * Factor of at most 1 applied to the whole panel, recomputed before every render and mouse
     * event.
     */
    private float uiScale = 1F;

    public EmitterScreen(SignalEmitterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Unscaled panel size; updateUiScale fits this box, plus a 3px margin per side, into the
        // window.
        imageWidth = 176;
        imageHeight = 246;
    }

    /**
     * Resolves the translation to a plain string at the moment of the call, for drawString and
     * literal button labels.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    protected void init() {
        super.init();
        updateUiScale();
        Button frequencyTab = Button.builder(Component.translatable("walkers_wired.emitter.tab.frequency"),
                button -> setPage(false)).bounds(leftPos + 96, topPos + 4, 34, 14).build();
        Button programTab = Button.builder(Component.translatable("walkers_wired.emitter.tab.program"),
                button -> setPage(true)).bounds(leftPos + 134, topPos + 4, 34, 14).build();
        addRenderableWidget(frequencyTab);
        addRenderableWidget(programTab);

        // One button per Mode value, 56px apart; select sends mode.ordinal(), so ids 0 to 2 choose
        // a mode.
        for (int i = 0; i < 3; i++) {
            SignalEmitterBlockEntity.Mode mode = SignalEmitterBlockEntity.Mode.values()[i];
            Button button = Button.builder(label(mode), b -> select(mode))
                    .bounds(leftPos + 6 + i * 56, topPos + 54, 52, 18).build();
            modeButtons[i] = button;
            addRenderableWidget(button);
            pageOneButtons.add(button);
        }
        // Fixed-id stepper buttons; the menu decides what each id changes and any limits on the
        // result.
        pageOneButtons.add(fixed("-", SignalEmitterMenu.BUTTON_PULSES_DOWN, 118, 87, 18, 14));
        pageOneButtons.add(fixed("+", SignalEmitterMenu.BUTTON_PULSES_UP, 140, 87, 18, 14));
        pageOneButtons.add(fixed("-5", SignalEmitterMenu.BUTTON_INTERVAL_DOWN5, 92, 105, 18, 14));
        pageOneButtons.add(fixed("-1", SignalEmitterMenu.BUTTON_INTERVAL_DOWN1, 112, 105, 18, 14));
        pageOneButtons.add(fixed("+1", SignalEmitterMenu.BUTTON_INTERVAL_UP1, 132, 105, 18, 14));
        pageOneButtons.add(fixed("+5", SignalEmitterMenu.BUTTON_INTERVAL_UP5, 152, 105, 18, 14));

        listButtons.add(fixed(tr("walkers_wired.emitter.button.add"), SignalEmitterMenu.BUTTON_ADD_PROGRAM, 62, 20, 30, 12));
        listButtons.add(removeButton(94, 20, 30, 12));
        // The initial label is replaced each frame by refreshPageButtons from menu.sequential().
        sequentialButton = Button.builder(Component.translatable(
                "walkers_wired.emitter.button.sequential_on"), b -> click(SignalEmitterMenu.BUTTON_TOGGLE_SEQUENTIAL))
                .bounds(leftPos + 126, topPos + 20, 44, 12).build();
        addRenderableWidget(sequentialButton);
        listButtons.add(sequentialButton);

        // Target ids come in pairs per program: 4000 + 2p picks wire and 4000 + 2p + 1 picks link,
        // e.g. program 3 sends 4006 or 4007.
        targetWireButton = Button.builder(Component.translatable("walkers_wired.emitter.target.wire"),
                b -> click(SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + selectedProgram * 2)).bounds(leftPos + 96, topPos + 38, 34, 12).build();
        targetLinkButton = Button.builder(Component.translatable("walkers_wired.emitter.target.link"),
                b -> click(SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + selectedProgram * 2 + 1)).bounds(leftPos + 132, topPos + 38, 34, 12).build();
        addRenderableWidget(targetWireButton);
        addRenderableWidget(targetLinkButton);
        editButtons.add(targetWireButton);
        editButtons.add(targetLinkButton);

        // A 4x4 grid of step buttons at -5, -1, +1 and +5 whose rows sit at y 56, 74, 92 and 110,
        // 3px above the channel, times, interval and gap labels in renderEditLabels; each button's
        // offset is row * 4 + column, 0 to 15.
        for (int row = 0; row < 4; row++) {
            int y = 56 + row * 18;
            for (int column = 0; column < 4; column++) {
                int offset = switch (column) {
                    case 0 -> -5;
                    case 1 -> -1;
                    case 2 -> 1;
                    default -> 5;
                };
                EditButton button = new EditButton(leftPos + 96 + column * 16, topPos + y,
                        16, 12, offset >= 0 ? "+" + offset : String.valueOf(offset), row * 4 + column);
                addRenderableWidget(button);
                editButtons.add(button);
                if (row == 0) channelButtons.add(button);
            }
        }
        // Id -3 never reaches the server; click treats it as a local return from the editor to the
        // list.
        editButtons.add(fixed(tr("walkers_wired.emitter.button.back_to_list"), -3, 8, 128, 76, 14));
        editButtons.add(removeButton(92, 128, 76, 14));

        // The screen opens on the frequency page, which also hides the list and edit groups.
        setPage(false);
    }

    /**
     * Builds a literal-labelled button at a panel-relative position, registers it, and returns it
     * so the caller can file it in a page group.
     */
    private Button fixed(String label, int id, int x, int y, int width, int height) {
        Button button = Button.builder(Component.literal(label), b -> click(id))
                .bounds(leftPos + x, topPos + y, width, height).build();
        addRenderableWidget(button);
        return button;
    }

    /**
     * The id is computed when clicked, so it removes whichever program is selected at that moment,
     * from either the list or the editor.
     */
    private Button removeButton(int x, int y, int width, int height) {
        Button button = Button.builder(Component.translatable("walkers_wired.emitter.button.remove_program"),
                b -> click(SignalEmitterMenu.BUTTON_REMOVE_PROGRAM_BASE + selectedProgram)).bounds(leftPos + x, topPos + y, width, height).build();
        addRenderableWidget(button);
        return button;
    }

    private static Component label(SignalEmitterBlockEntity.Mode mode) {
        return switch (mode) {
            case HOLD -> Component.translatable("walkers_wired.emitter.mode.hold");
            case TOGGLE -> Component.translatable("walkers_wired.emitter.mode.toggle");
            case PULSE -> Component.translatable("walkers_wired.emitter.mode.pulse");
        };
    }

    private static String hint(SignalEmitterBlockEntity.Mode mode) {
        return switch (mode) {
            case HOLD -> tr("walkers_wired.emitter.hint.hold");
            case TOGGLE -> tr("walkers_wired.emitter.hint.toggle");
            case PULSE -> tr("walkers_wired.emitter.hint.pulse");
        };
    }

    /**
     * Updates the menu's mode first, then sends the ordinal to the server, then relabels so the
     * marker follows menu.mode().
     */
    private void select(SignalEmitterBlockEntity.Mode mode) {
        menu.previewMode(mode);
        click(mode.ordinal());
        refreshModeButtons();
    }

    // -3 only returns to the program list locally; every other id is sent to the menu.
    private void click(int id) {
        if (id == -3) {
            editingProgram = false;
            return;
        }
        // Without a client game mode there is no way to send the click, so it is dropped silently.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Entering the program page clamps the selection to the last program, or to 0 when the list is
     * empty; for example a selection of 5 with 3 programs becomes 2.
     */
    private void setPage(boolean program) {
        programsPage = program;
        editingProgram = false;
        if (program && selectedProgram >= menu.programCount()) {
            selectedProgram = Math.max(0, menu.programCount() - 1);
        }
        for (Button button : pageOneButtons) button.visible = !program;
        refreshPageButtons();
        // Asks the menu to show item slots only on the frequency page.
        menu.setSlotsShown(!program);
    }

    /**
     * List and edit groups are mutually exclusive, and both are hidden on the frequency page;
     * render calls this each frame so labels follow synced menu data.
     */
    private void refreshPageButtons() {
        boolean list = programsPage && !editingProgram;
        boolean edit = programsPage && editingProgram;
        for (Button button : listButtons) button.visible = list;
        for (Button button : editButtons) button.visible = edit;
        if (sequentialButton != null) {
            sequentialButton.setMessage(Component.translatable(menu.sequential()
                    ? "walkers_wired.emitter.button.sequential_on"
                    : "walkers_wired.emitter.button.sequential_off"));
        }
        // The selected target gets the _selected label variant; with no programs linkTarget is
        // false, so wire is shown as selected.
        if (targetWireButton != null) {
            boolean link = linkTarget();
            targetWireButton.setMessage(Component.translatable(link
                    ? "walkers_wired.emitter.target.wire"
                    : "walkers_wired.emitter.target.wire_selected"));
            targetLinkButton.setMessage(Component.translatable(link
                    ? "walkers_wired.emitter.target.link_selected"
                    : "walkers_wired.emitter.target.link"));
        }
        // A link program has no channel, so the channel step row is hidden rather than left live.
        for (Button button : channelButtons) button.visible = edit && !linkTarget();
    }

    /**
     * Marks the active mode with a "> " prefix on its button and restores plain labels on the
     * others.
     */
    private void refreshModeButtons() {
        SignalEmitterBlockEntity.Mode active = menu.mode();
        for (int i = 0; i < modeButtons.length; i++) {
            SignalEmitterBlockEntity.Mode mode = SignalEmitterBlockEntity.Mode.values()[i];
            if (modeButtons[i] != null) {
                modeButtons[i].setMessage(mode == active
                        ? Component.literal("> " + label(mode).getString()) : label(mode));
            }
        }
    }

    /**
     * Checking programCount first avoids reading a target for a program that does not exist.
     */
    private boolean linkTarget() {
        return menu.programCount() > 0 && menu.programTarget(selectedProgram) == SignalEmitterBlockEntity.TARGET_LINK;
    }

    /**
     * Takes the smaller of the width and height fits, capped at 1 and floored at 0.4; a 400x200
     * window gives min(394/176, 194/246), about 0.789.
     */
    private void updateUiScale() {
        uiScale = Math.max(0.4F, Math.min(1F,
                Math.min((width - 6F) / imageWidth, (height - 6F) / imageHeight)));
    }

    // Maps screen coordinates into the unscaled layout, scaled around the screen centre.
    private double toDesignX(double guiX) {
        return (guiX - width / 2D) / uiScale + width / 2D;
    }

    /**
     * Vertical counterpart of toDesignX, using the screen height.
     */
    private double toDesignY(double guiY) {
        return (guiY - height / 2D) / uiScale + height / 2D;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Visibility and labels are refreshed before drawing because menu data can change between
        // frames.
        refreshModeButtons();
        refreshPageButtons();
        // Re-clamps the scroll offset in case programs were removed since the last scroll.
        listOffset = Math.max(0, Math.min(Math.max(0,
                menu.programCount() - VISIBLE_ROWS), listOffset));
        updateUiScale();
        // Slots are bound as link slots only while editing a program whose target is a link.
        menu.bindProgramSlots(selectedProgram, editingProgram && linkTarget());
        // The dim overlay is drawn unscaled across the whole screen before the scaled panel.
        graphics.fill(0, 0, width, height, 0x80101216);
        // Widgets are laid out in unscaled coordinates, so the mouse is converted too, keeping
        // hover highlights on the scaled buttons.
        int designMouseX = (int) Math.round(toDesignX(mouseX));
        int designMouseY = (int) Math.round(toDesignY(mouseY));
        // Scales around the screen centre by moving the origin to the centre, scaling, and moving
        // back, the inverse of toDesignX and toDesignY.
        graphics.pose().pushPose();
        graphics.pose().translate(width / 2F, height / 2F, 0F);
        graphics.pose().scale(uiScale, uiScale, 1F);
        graphics.pose().translate(-width / 2F, -height / 2F, 0F);
        super.render(graphics, designMouseX, designMouseY, partialTick);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        updateUiScale();
        double x = toDesignX(mouseX);
        double y = toDesignY(mouseY);
        // On the list view a left click on a program row opens its editor and tells the server
        // which program is selected; other clicks go to the widgets in design coordinates.
        if (programsPage && !editingProgram && button == 0) {
            int row = programRowAt(x, y);
            if (row >= 0) {
                selectedProgram = row;
                editingProgram = true;
                refreshPageButtons();
                click(SignalEmitterMenu.BUTTON_SELECT_PROGRAM_BASE + row);
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    /**
     * Returns the program index under the point, or -1; with listOffset 3, a click at panel y 52
     * falls in row 2 and returns program 5, while the 1px gaps between rows hit nothing.
     */
    private int programRowAt(double mouseX, double mouseY) {
        if (mouseX < leftPos + 8 || mouseX > leftPos + 168) return -1;
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int index = listOffset + r;
            if (index >= menu.programCount()) return -1;
            int y = topPos + ROW_TOP + r * ROW_STEP;
            if (mouseY >= y && mouseY < y + ROW_H) return index;
        }
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // On the list view the wheel always scrolls and consumes the event, one row per event
        // whatever the delta size; scrolling up, with a positive deltaY, moves the list up.
        if (programsPage && !editingProgram) {
            listOffset = Math.max(0, Math.min(Math.max(0,
                    menu.programCount() - VISIBLE_ROWS), listOffset - (int) Math.signum(deltaY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Released and dragged events are mapped the same way as clicks so drag state matches the
        // scaled layout.
        updateUiScale();
        return super.mouseReleased(toDesignX(mouseX), toDesignY(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
            double deltaX, double deltaY) {
        updateUiScale();
        return super.mouseDragged(toDesignX(mouseX), toDesignY(mouseY), button,
                deltaX, deltaY);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the panel here; the full-screen dim is already drawn in render.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Fills the panel, then draws a 1px border on each edge.
        g.fill(x, y, x + imageWidth, y + imageHeight, BG);
        g.fill(x, y, x + imageWidth, y + 1, BORDER);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, BORDER);
        g.fill(x, y, x + 1, y + imageHeight, BORDER);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, BORDER);

        if (programsPage) {
            if (!editingProgram) {
                // Row backgrounds use the same geometry as programRowAt, so the highlight and the
                // hit area line up.
                for (int r = 0; r < VISIBLE_ROWS; r++) {
                    int index = listOffset + r;
                    if (index >= menu.programCount()) break;
                    int rowY = y + ROW_TOP + r * ROW_STEP;
                    g.fill(x + 8, rowY, x + 168, rowY + ROW_H,
                            index == selectedProgram ? ROW_ON : ROW_BG);
                }
            } else if (linkTarget()) {
                slotFrame(g, x + SignalEmitterMenu.PROGRAM_SLOT_A_X - 1, y + SignalEmitterMenu.PROGRAM_SLOT_Y - 1, LINK_BLUE);
                slotFrame(g, x + SignalEmitterMenu.PROGRAM_SLOT_B_X - 1, y + SignalEmitterMenu.PROGRAM_SLOT_Y - 1, LINK_BLUE);
            }
            // A faint divider line, drawn lower on the program page than on the frequency page.
            g.fill(x + 6, y + 133, x + imageWidth - 6, y + 134, 0x55443A22);
        } else {
            // The first two slot frames use an amber border and the last two use the link blue,
            // the same blue as the receive label.
            slotFrame(g, x + SignalEmitterMenu.SLOT_A_X - 1, y + SignalEmitterMenu.SLOT_Y - 1, 0xFFB0813C);
            slotFrame(g, x + SignalEmitterMenu.SLOT_B_X - 1, y + SignalEmitterMenu.SLOT_Y - 1, 0xFFB0813C);
            slotFrame(g, x + SignalEmitterMenu.SLOT_C_X - 1, y + SignalEmitterMenu.SLOT_Y - 1, LINK_BLUE);
            slotFrame(g, x + SignalEmitterMenu.SLOT_D_X - 1, y + SignalEmitterMenu.SLOT_Y - 1, LINK_BLUE);
            g.fill(x + 6, y + 124, x + imageWidth - 6, y + 125, 0x55443A22);
        }

        // Frames menu slots at indices 4 through 39, stopping early when the menu holds fewer
        // slots.
        for (int i = 4; i < 40; i++) {
            if (i >= menu.slots.size()) break;
            Slot slot = menu.slots.get(i);
            slotFrame(g, x + slot.x - 1, y + slot.y - 1, 0xFF3A3226);
        }
    }

    /**
     * Draws an 18x18 dark square with a 1px coloured edge; callers pass the slot position minus 1
     * so the 16px item sits inside it.
     */
    private void slotFrame(GuiGraphics g, int slotX, int slotY, int color) {
        g.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF23262B);
        g.fill(slotX, slotY, slotX + 18, slotY + 1, color);
        g.fill(slotX, slotY + 17, slotX + 18, slotY + 18, color);
        g.fill(slotX, slotY, slotX + 1, slotY + 18, color);
        g.fill(slotX + 17, slotY, slotX + 18, slotY + 18, color);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 10, 6, ACCENT, true);
        if (!programsPage) renderFrequencyLabels(graphics);
        else if (editingProgram) renderEditLabels(graphics);
        else renderListLabels(graphics);
    }

    /**
     * The pulses and interval labels are dimmed unless the mode is PULSE, while their buttons stay
     * visible and clickable.
     */
    private void renderFrequencyLabels(GuiGraphics g) {
        g.drawString(font, tr("walkers_wired.emitter.label.send"), 10, 22, ACCENT);
        g.drawString(font, tr("walkers_wired.emitter.label.receive"), 84, 22, LINK_BLUE);
        g.drawString(font, tr("walkers_wired.emitter.label.send_receive_help"), 10, 42, FAINT);

        g.drawString(font, tr("walkers_wired.emitter.label.trigger"), 10, 75, FAINT);
        SignalEmitterBlockEntity.Mode mode = menu.mode();
        g.drawString(font, hint(mode), 52, 75, TEXT);

        boolean pulse = mode == SignalEmitterBlockEntity.Mode.PULSE;
        int pulseText = pulse ? ACCENT : 0xFF5A5348;
        g.drawString(font, tr("walkers_wired.emitter.label.pulses"), 10, 89,
                pulse ? TEXT : 0xFF5A5348);
        g.drawString(font, Component.literal("x" + menu.pulses()), 100, 89, pulseText);
        g.drawString(font, tr("walkers_wired.emitter.label.interval"), 10, 107,
                pulse ? TEXT : 0xFF5A5348);
        g.drawString(font, Component.literal(formatInterval(menu.interval())), 34, 107, pulseText);
        g.drawString(font, tr("walkers_wired.gui.inventory"), 10, 130, FAINT);
    }

    private void renderListLabels(GuiGraphics g) {
        // Row text is drawn 1px into each 9px row, with the selected program in the accent colour.
        int count = menu.programCount();
        g.drawString(font, tr("walkers_wired.emitter.label.programs", count, SignalEmitterBlockEntity.MAX_PROGRAMS), 10, 20, ACCENT);
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int index = listOffset + r;
            if (index >= count) break;
            int y = ROW_TOP + r * ROW_STEP;
            int c = index == selectedProgram ? ACCENT : TEXT;
            g.drawString(font, "#" + (index + 1), 12, y + 1, c);
            g.drawString(font, channelLabel(index), 30, y + 1, c);
            g.drawString(font, "x" + menu.programPulses(index), 100, y + 1, c);
            g.drawString(font, formatInterval(menu.programInterval(index)), 120, y + 1, c);
        }
        // The range line appears only when the list scrolls; with offset 4 and 15 programs it
        // reads "5-14 / 15".
        if (count > VISIBLE_ROWS) {
            g.drawString(font, (listOffset + 1) + "-" + Math.min(count, listOffset + VISIBLE_ROWS)
                    + " / " + count, 60, 134, FAINT);
        }
        if (count == 0) g.drawString(font, tr("walkers_wired.emitter.label.empty"), 14, 36, FAINT);
        g.drawString(font, tr("walkers_wired.gui.inventory"), 10, 134, FAINT);
    }

    private void renderEditLabels(GuiGraphics g) {
        // Clamps the index again because the selected program may have been removed while its
        // editor was open; with no programs it shows program 0.
        int count = menu.programCount();
        int index = Math.min(selectedProgram, Math.max(0, count - 1));
        boolean wire = !linkTarget();
        g.drawString(font, tr("walkers_wired.emitter.label.edit", index + 1), 10, 20, ACCENT);
        g.drawString(font, tr("walkers_wired.emitter.label.target"), 10, 41, TEXT);
        g.drawString(font, wire ? tr("walkers_wired.emitter.label.channel")
                : tr("walkers_wired.emitter.label.frequency"), 10, 59, wire ? TEXT : LINK_BLUE);
        // Only wire targets have a channel number; link targets show a hint to drag items into the
        // link slots instead.
        if (wire) g.drawString(font, String.valueOf(menu.programChannel(index)), 52, 59, ACCENT);
        else g.drawString(font, tr("walkers_wired.emitter.label.drag_items"), 96, 40, FAINT);

        g.drawString(font, tr("walkers_wired.emitter.label.times"), 10, 77, TEXT);
        g.drawString(font, "x" + menu.programPulses(index), 52, 77, ACCENT);
        g.drawString(font, tr("walkers_wired.emitter.label.interval"), 10, 95, TEXT);
        g.drawString(font, formatInterval(menu.programInterval(index)), 52, 95, ACCENT);
        // The gap values are greyed out when the emitter is not in sequential mode.
        g.drawString(font, tr("walkers_wired.emitter.label.program_gap"), 10, 113,
                menu.sequential() ? TEXT : 0xFF5A5348);
        g.drawString(font, formatInterval(menu.programGap(index)), 62, 113,
                menu.sequential() ? ACCENT : 0xFF5A5348);
    }

    private String channelLabel(int index) {
        return menu.programTarget(index) == SignalEmitterBlockEntity.TARGET_LINK
                ? tr("walkers_wired.emitter.target.link")
                : tr("walkers_wired.emitter.label.channel_n", menu.programChannel(index));
    }

    /**
     * Uses 20 ticks per second, for example 7 gives "7tick", 40 gives "2s" and 45 gives "2s
     * 5tick".
     */
    private static String formatInterval(int ticks) {
        if (ticks < 20) return ticks + "tick";
        int seconds = ticks / 20;
        int extra = ticks % 20;
        return extra == 0 ? seconds + "s" : seconds + "s " + extra + "tick";
    }

    /**
     * A step button whose server id is BUTTON_PROGRAM_EDIT_BASE + selectedProgram * 20 + offset,
     * computed at click time; for program 2, the +5 step in the second row (offset 7) sends base +
     * 47.
     */
    private final class EditButton extends Button {
        private EditButton(int x, int y, int width, int height, String label, int offset) {
            super(x, y, width, height, Component.literal(label),
                    button -> click(SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + selectedProgram * 20 + offset), DEFAULT_NARRATION);
        }
    }
}
