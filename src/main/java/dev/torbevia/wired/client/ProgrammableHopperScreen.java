/*
 * Draws and drives the hopper's two-page menu screen, and scales the whole layout down to fit
 * small windows. init builds every widget once at fixed design coordinates and sorts them into the
 * list and edit groups. refreshPageButtons runs on every frame, shows only the group for the
 * current page and view, and tells the menu which slots to show. Mouse input is mapped back
 * through the scale into design coordinates before hit tests, so widgets and program rows are
 * tested in the unscaled layout. Clicks reach the server as menu button ids, and the program shown
 * in the edit view is selectedProgram, which the face, remove and label code all share.
 */
package dev.torbevia.wired.client;

import dev.torbevia.wired.content.ProgrammableHopperBlockEntity;
import dev.torbevia.wired.content.ProgrammableHopperMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The programmable hopper's screen, laid out like the emitter's: a frequency page with the two
 * receive slots, and a program page with the program list and the edit view of one program (its
 * faces, count, times, interval and filter slot).
 */
public class ProgrammableHopperScreen extends AbstractContainerScreen<ProgrammableHopperMenu> {
    private static final int BG = 0xFF15171A;
    private static final int BORDER = 0xFF6E5327;
    private static final int ACCENT = 0xFFD8A657;
    private static final int TEXT = 0xFFE8EDF2;
    private static final int FAINT = 0xFF93A1B0;
    private static final int ROW_BG = 0xFF1C1F23;
    private static final int ROW_ON = 0xFF2E3A45;
    private static final int LINK_BLUE = 0xFF8FB0CC;
    /**
     * List rows start 32 below the panel top, one every 10 pixels and 9 high, which leaves a
     * one-pixel gap; row 2 spans 52 to 60.
     */
    private static final int ROW_TOP = 32;
    private static final int ROW_STEP = 10;
    private static final int ROW_H = 9;
    /**
     * At most ten programs show at once, and listOffset scrolls past the rest.
     */
    private static final int VISIBLE_ROWS = 10;

    private final List<Button> listButtons = new ArrayList<>();
    private final List<Button> editButtons = new ArrayList<>();
    private Button sequentialButton;
    private Button faceInButton;
    private Button faceOutButton;

    /**
     * Index of the first program shown in the list, kept between 0 and programCount minus
     * VISIBLE_ROWS.
     */
    private int listOffset;
    /**
     * false shows the frequency page; true shows the program page, which is either its list or,
     * with editingProgram set, one program's edit view.
     */
    private boolean programsPage;
    private boolean editingProgram;
    /**
     * The program that the edit view, the face buttons and the remove button act on; render pulls
     * it back below programCount.
     */
    private int selectedProgram;
    /**
     * The factor the layout is drawn at, from 0.4 to 1.
     */
    private float uiScale = 1F;

    public ProgrammableHopperScreen(ProgrammableHopperMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel's design size: super.init centres the panel from these, and updateUiScale fits
        // them to the window.
        imageWidth = 176;
        imageHeight = 226;
    }

    /**
     * Resolves a translation to a plain String at once, for labels built as literals and for
     * drawString calls with arguments.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    protected void init() {
        super.init();
        updateUiScale();
        // The two tab buttons are in neither list, so they show on every page.
        addRenderableWidget(Button.builder(Component.translatable("walkers_wired.emitter.tab.frequency"),
                button -> setPage(false)).bounds(leftPos + 96, topPos + 4, 34, 14).build());
        addRenderableWidget(Button.builder(Component.translatable("walkers_wired.emitter.tab.program"),
                button -> setPage(true)).bounds(leftPos + 134, topPos + 4, 34, 14).build());

        // Positions given to fixed are relative to the panel's top-left corner.
        listButtons.add(fixed(tr("walkers_wired.emitter.button.add"), ProgrammableHopperMenu.BUTTON_ADD_PROGRAM,
                62, 20, 30, 12));
        sequentialButton = fixed(tr("walkers_wired.emitter.button.sequential_on"),
                ProgrammableHopperMenu.BUTTON_TOGGLE_SEQUENTIAL, 126, 20, 44, 12);
        listButtons.add(sequentialButton);

        // Each face button steps its face to the next one: 4000 + kind * 6 + face, kind 0 for the
        // input and 1 for the output, e.g. an output on back (3) sends 4010 to pick left.
        faceInButton = Button.builder(Component.literal(""), b -> click(ProgrammableHopperMenu.BUTTON_FACE_BASE
                + (menu.programFaceIn(selectedProgram) + 1) % 6)).bounds(leftPos + 40, topPos + 36, 44, 12).build();
        // As with the input button, (face + 1) % 6 wraps face 5 back to 0, so repeated clicks
        // cycle all six; both labels start empty and refreshPageButtons fills them in.
        faceOutButton = Button.builder(Component.literal(""), b -> click(ProgrammableHopperMenu.BUTTON_FACE_BASE + 6
                + (menu.programFaceOut(selectedProgram) + 1) % 6)).bounds(leftPos + 124, topPos + 36, 44, 12).build();
        addRenderableWidget(faceInButton);
        addRenderableWidget(faceOutButton);
        editButtons.add(faceInButton);
        editButtons.add(faceOutButton);

        // Rows are count, times and interval; columns step by -5, -1, +1, +5. The id is
        // 1000 + row * 4 + column and acts on the program last selected with 3000 + index.
        String[] steps = { "-5", "-1", "+1", "+5" };
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                // For example row 1, column 2 gives the base plus 6, which adds one to the
                // program's times.
                editButtons.add(fixed(steps[column], ProgrammableHopperMenu.BUTTON_PROGRAM_EDIT_BASE + row * 4 + column,
                        96 + column * 16, 56 + row * 18, 16, 12));
            }
        }
        // -3 never reaches the server; click treats it as the way back to the list.
        editButtons.add(fixed(tr("walkers_wired.emitter.button.back_to_list"), -3, 8, 128, 76, 14));
        // Built inline rather than through fixed because its id must use selectedProgram at click
        // time, not at init.
        Button remove = Button.builder(Component.translatable("walkers_wired.emitter.button.remove_program"),
                b -> click(ProgrammableHopperMenu.BUTTON_REMOVE_PROGRAM_BASE + selectedProgram))
                .bounds(leftPos + 92, topPos + 128, 76, 14).build();
        addRenderableWidget(remove);
        editButtons.add(remove);

        // Starts on the frequency page with the list and edit groups hidden.
        setPage(false);
    }

    /**
     * Creates a button at panel-relative coordinates that always sends the same id and registers
     * it as a widget; the caller decides which group it joins.
     */
    private Button fixed(String label, int id, int x, int y, int width, int height) {
        Button button = Button.builder(Component.literal(label), b -> click(id))
                .bounds(leftPos + x, topPos + y, width, height).build();
        addRenderableWidget(button);
        return button;
    }

    // -3 only returns to the program list locally; every other id is sent to the menu.
    private void click(int id) {
        if (id == -3) {
            editingProgram = false;
            refreshPageButtons();
            return;
        }
        // handleInventoryButtonClick sends the id to the server's copy of the menu, found by
        // containerId; if the client has no game mode yet, the click is dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    private void setPage(boolean program) {
        programsPage = program;
        // Every page switch leaves the edit view, so the program page always opens on its list.
        editingProgram = false;
        refreshPageButtons();
    }

    /** The receive slots show on the frequency page, the filter slot in the edit view. */
    private void refreshPageButtons() {
        // Called on every frame as well as on clicks, so visibility and labels follow the menu
        // values synced from the server.
        boolean list = programsPage && !editingProgram;
        boolean edit = programsPage && editingProgram;
        for (Button button : listButtons) button.visible = list;
        for (Button button : editButtons) button.visible = edit;
        menu.setRxShown(!programsPage);
        menu.setFilterShown(edit);
        sequentialButton.setMessage(Component.translatable(menu.sequential()
                ? "walkers_wired.emitter.button.sequential_on"
                : "walkers_wired.emitter.button.sequential_off"));
        faceInButton.setMessage(Component.literal(menu.faceName(menu.programFaceIn(selectedProgram))));
        faceOutButton.setMessage(Component.literal(menu.faceName(menu.programFaceOut(selectedProgram))));
    }

    private void updateUiScale() {
        // The tighter of the two fits wins, with 3 pixels left free on each side, capped at 1 and
        // floored at 0.4; a 300 by 200 window gives min(294/176, 194/226), about 0.86.
        uiScale = Math.max(0.4F, Math.min(1F,
                Math.min((width - 6F) / imageWidth, (height - 6F) / imageHeight)));
    }

    private double toDesignX(double guiX) {
        // Undoes the scale about the screen centre applied in render: width 400, scale 0.5 and
        // mouse x 150 give (150 - 200) / 0.5 + 200 = 100.
        return (guiX - width / 2D) / uiScale + width / 2D;
    }

    private double toDesignY(double guiY) {
        return (guiY - height / 2D) / uiScale + height / 2D;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A removal may have shortened the list, so the selection and offset are pulled back into it.
        selectedProgram = Math.min(selectedProgram, Math.max(0, menu.programCount() - 1));
        // With 12 programs the offset may go from 0 to 2; with ten or fewer it stays at 0.
        listOffset = Math.max(0, Math.min(Math.max(0,
                menu.programCount() - VISIBLE_ROWS), listOffset));
        refreshPageButtons();
        updateUiScale();
        // Dims the whole screen here, because renderBackground below draws only the panel.
        graphics.fill(0, 0, width, height, 0x80101216);
        graphics.pose().pushPose();
        // Scales about the screen centre: the centre is moved to the origin, scaled, then moved
        // back.
        graphics.pose().translate(width / 2F, height / 2F, 0F);
        graphics.pose().scale(uiScale, uiScale, 1F);
        graphics.pose().translate(-width / 2F, -height / 2F, 0F);
        // The mouse is passed in design coordinates so hover tests line up with the scaled
        // widgets.
        super.render(graphics, (int) Math.round(toDesignX(mouseX)), (int) Math.round(toDesignY(mouseY)), partialTick);
        graphics.pose().popPose();
    }

    /** A row hit on the list opens that program and sends 3000 + its index. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Recomputed so the mapping uses the current window size.
        updateUiScale();
        double x = toDesignX(mouseX);
        double y = toDesignY(mouseY);
        // Only a left click on the list view can open a row; anything else falls through to the
        // widgets.
        if (programsPage && !editingProgram && button == 0) {
            int row = programRowAt(x, y);
            if (row >= 0) {
                selectedProgram = row;
                editingProgram = true;
                refreshPageButtons();
                // The server learns the selection before any edit id is sent, since edit ids act
                // on the last selected program.
                click(ProgrammableHopperMenu.BUTTON_SELECT_PROGRAM_BASE + row);
                return true;
            }
        }
        // Passes the mapped coordinates on, so buttons are hit-tested in the unscaled layout.
        return super.mouseClicked(x, y, button);
    }

    private int programRowAt(double mouseX, double mouseY) {
        // Rows span panel x 8 to 168; a point outside that, or in the one-pixel gap under a row,
        // hits no row and gets -1.
        if (mouseX < leftPos + 8 || mouseX > leftPos + 168) return -1;
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int index = listOffset + r;
            // Stops at the end of the list, so empty rows below it are never hit.
            if (index >= menu.programCount()) return -1;
            int y = topPos + ROW_TOP + r * ROW_STEP;
            if (mouseY >= y && mouseY < y + ROW_H) return index;
        }
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (programsPage && !editingProgram) {
            // Scrolling up (positive deltaY) moves the offset back by one, clamped to the same
            // range render uses.
            listOffset = Math.max(0, Math.min(Math.max(0,
                    menu.programCount() - VISIBLE_ROWS), listOffset - (int) Math.signum(deltaY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        updateUiScale();
        // Mapped the same way as mouseClicked, so releases and drags reach the widgets that the
        // press hit.
        return super.mouseReleased(toDesignX(mouseX), toDesignY(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        updateUiScale();
        return super.mouseDragged(toDesignX(mouseX), toDesignY(mouseY), button, deltaX, deltaY);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the panel and not the default background, since render already fills the dim
        // layer.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, BG);
        g.fill(x, y, x + imageWidth, y + 1, BORDER);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, BORDER);
        g.fill(x, y, x + 1, y + imageHeight, BORDER);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, BORDER);

        if (!programsPage) {
            // Slots 1 and 2 are the receive slots.
            for (int i = 1; i < 3; i++) {
                Slot slot = menu.slots.get(i);
                slotFrame(g, x + slot.x - 1, y + slot.y - 1, LINK_BLUE);
            }
        } else if (!editingProgram) {
            for (int r = 0; r < VISIBLE_ROWS; r++) {
                int index = listOffset + r;
                if (index >= menu.programCount()) break;
                int rowY = y + ROW_TOP + r * ROW_STEP;
                // The selected program's row gets the highlight colour.
                g.fill(x + 8, rowY, x + 168, rowY + ROW_H, index == selectedProgram ? ROW_ON : ROW_BG);
            }
        } else {
            slotFrame(g, x + ProgrammableHopperMenu.FILTER_X - 1, y + ProgrammableHopperMenu.FILTER_Y - 1, 0xFFB0813C);
        }
        // A divider line across the panel just above the inventory area.
        g.fill(x + 6, y + 133, x + imageWidth - 6, y + 134, 0x55443A22);

        // Slots 3 on are the player's inventory and hotbar.
        for (int i = 3; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            slotFrame(g, x + slot.x - 1, y + slot.y - 1, 0xFF3A3226);
        }
    }

    /**
     * Draws an 18-pixel frame one pixel outside a 16-pixel slot: a dark fill with a one-pixel
     * border in the given colour.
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
        // Label coordinates are relative to the panel; the container screen shifts them by leftPos
        // and topPos.
        graphics.drawString(font, title, 10, 6, ACCENT, true);
        if (!programsPage) graphics.drawString(font, tr("walkers_wired.emitter.label.receive"), 52, 25, LINK_BLUE);
        else if (editingProgram) renderEditLabels(graphics);
        else renderListLabels(graphics);
        // The inventory label sits at y 134, where the edit view's back and remove buttons lie, so
        // it is left out in that view.
        if (!editingProgram) graphics.drawString(font, tr("walkers_wired.gui.inventory"), 10, 134, FAINT);
    }

    private void renderListLabels(GuiGraphics g) {
        int count = menu.programCount();
        g.drawString(font, tr("walkers_wired.emitter.label.programs", count, ProgrammableHopperBlockEntity.MAX_PROGRAMS), 10, 20, ACCENT);
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int index = listOffset + r;
            if (index >= count) break;
            // No topPos is added here because labels are already drawn relative to the panel.
            int y = ROW_TOP + r * ROW_STEP;
            int c = index == selectedProgram ? ACCENT : TEXT;
            g.drawString(font, "#" + (index + 1), 12, y + 1, c);
            g.drawString(font, menu.faceName(menu.programFaceIn(index)) + " > "
                    + menu.faceName(menu.programFaceOut(index)), 30, y + 1, c);
            g.drawString(font, menu.programCount(index) + "x" + menu.programTimes(index), 110, y + 1, c);
            g.drawString(font, formatInterval(menu.programInterval(index)), 138, y + 1, c);
        }
        // With 12 programs and offset 2 this reads "3-12 / 12".
        if (count > VISIBLE_ROWS) {
            g.drawString(font, (listOffset + 1) + "-" + Math.min(count, listOffset + VISIBLE_ROWS)
                    + " / " + count, 60, 134, FAINT);
        }
        if (count == 0) g.drawString(font, tr("walkers_wired.emitter.label.empty"), 14, 36, FAINT);
    }

    private void renderEditLabels(GuiGraphics g) {
        int index = selectedProgram;
        // Program numbers shown to the player start at 1.
        g.drawString(font, tr("walkers_wired.emitter.label.edit", index + 1), 10, 20, ACCENT);
        g.drawString(font, tr("walkers_wired.hopper.label.from"), 10, 38, TEXT);
        g.drawString(font, tr("walkers_wired.hopper.label.to"), 96, 38, TEXT);
        g.drawString(font, tr("walkers_wired.hopper.label.count"), 10, 59, TEXT);
        g.drawString(font, String.valueOf(menu.programCount(index)), 60, 59, ACCENT);
        g.drawString(font, tr("walkers_wired.emitter.label.times"), 10, 77, TEXT);
        g.drawString(font, "x" + menu.programTimes(index), 60, 77, ACCENT);
        g.drawString(font, tr("walkers_wired.emitter.label.interval"), 10, 95, TEXT);
        g.drawString(font, formatInterval(menu.programInterval(index)), 52, 95, ACCENT);
        g.drawString(font, tr("walkers_wired.hopper.label.filter"), 10, 113, TEXT);
    }

    /** 20 ticks per second: 7 gives "7tick", 40 gives "2s", 45 gives "2s 5tick". */
    private static String formatInterval(int ticks) {
        // Negative values also take this branch, for example "-3tick".
        if (ticks < 20) return ticks + "tick";
        int seconds = ticks / 20;
        int extra = ticks % 20;
        return extra == 0 ? seconds + "s" : seconds + "s " + extra + "tick";
    }
}
