package dev.torbevia.wired.keys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Stable string ids for keys.
 * <p>
 * Ids are GLFW key names ({@code a}, {@code space}, {@code left_shift}) plus a
 * few mouse and scroll channels, mapped to their numeric codes.
 * <p>
 * Wire ids are stored lowercase; {@link #display} renders them for humans.
 */
public final class KeyIds {

    // Codes >= 1000 are virtual ids used only for mouse/scroll channels.
    public static final int MOUSE_BASE  = 1000;
    public static final int SCROLL_UP   = 2000;
    public static final int SCROLL_DOWN = 2001;

    public static final String PREFIX = "walkers_wired.key.";

    /**
     * Insertion order is kept so the channel list sort falls back to registration order for ties.
     */
    private static final Map<Integer, String> BY_CODE = new LinkedHashMap<>();
    private static final Map<String, Integer> BY_NAME = new HashMap<>();
    private static final List<String> CHANNELS;

    static {
        // ---- letters ----
        for (int c = 'A'; c <= 'Z'; c++) key(c, String.valueOf((char) Character.toLowerCase(c)));

        // ---- digits ----
        for (int c = '0'; c <= '9'; c++) key(c, String.valueOf((char) c));

        // ---- function keys ----
        for (int f = 290; f <= 314; f++) key(f, "f" + (f - 290 + 1));

        // ---- keypad ----
        for (int kp = 320; kp <= 329; kp++) key(kp, "kp_" + (kp - 320));
        // These follow kp_0 to kp_9, which the loop above registers at codes 320 to 329.
        key(330, "kp_decimal");
        key(331, "kp_divide");
        key(332, "kp_multiply");
        key(333, "kp_subtract");
        key(334, "kp_add");
        key(335, "kp_enter");
        key(336, "kp_equal");

        // ---- punctuation ----
        key(32, "space");
        key(39, "apostrophe");
        key(44, "comma");
        key(45, "minus");
        key(46, "period");
        key(47, "slash");
        key(59, "semicolon");
        key(61, "equal");
        key(91, "left_bracket");
        key(92, "backslash");
        key(93, "right_bracket");
        key(96, "grave");

        // ---- editing / navigation ----
        key(256, "escape");
        key(257, "enter");
        key(258, "tab");
        key(259, "backspace");
        key(260, "insert");
        key(261, "delete");
        key(262, "right");
        key(263, "left");
        key(264, "down");
        key(265, "up");
        key(266, "page_up");
        key(267, "page_down");
        key(268, "home");
        key(269, "end");

        // ---- locks / system ----
        key(280, "caps_lock");
        key(281, "scroll_lock");
        key(282, "num_lock");
        key(283, "print_screen");
        key(284, "pause");

        // ---- modifiers ----
        key(340, "left_shift");
        key(341, "left_control");
        key(342, "left_alt");
        key(343, "left_super");
        key(344, "right_shift");
        key(345, "right_control");
        key(346, "right_alt");
        key(347, "right_super");
        key(348, "menu");
        key(161, "world_1");
        key(162, "world_2");

        // ---- mouse & scroll ----
        key(MOUSE_BASE,     "mouse_left");
        key(MOUSE_BASE + 1, "mouse_right");
        key(MOUSE_BASE + 2, "mouse_middle");
        key(MOUSE_BASE + 3, "mouse_4");
        key(MOUSE_BASE + 4, "mouse_5");
        key(SCROLL_UP,       "scroll_up");
        key(SCROLL_DOWN,     "scroll_down");

        // ---- ordered channel list ----
        List<String> ordered = new ArrayList<>(BY_CODE.size());
        // Only bindable keys enter the list, so scroll_up and scroll_down never appear even though
        // the head list names them.
        for (String name : BY_CODE.values()) if (isChannelKey(name)) ordered.add(name);

        // Pin the everyday keys to the front in a sensible order; the rest follow.
        List<String> head = List.of(
                "w", "a", "s", "d", "space", "left_shift", "left_alt", "tab", "caps_lock",
                "up", "down", "left", "right",
                "mouse_left", "mouse_right", "mouse_middle", "mouse_4", "mouse_5",
                "scroll_up", "scroll_down",
                "e", "q", "r", "f", "v", "c", "x", "z", "t", "g", "b", "h", "j", "k", "l",
                "m", "n", "o", "p", "i", "u", "y", "right_shift", "right_alt");
        ordered.sort((x, y) -> {
            int ix = head.indexOf(x), iy = head.indexOf(y);
            // Unpinned keys sort after every pinned one, since the head list is far shorter than
            // 1000. They are grouped by first character, and the stable sort keeps registration
            // order within a group.
            if (ix < 0) ix = 1000 + x.charAt(0);
            if (iy < 0) iy = 1000 + y.charAt(0);
            return Integer.compare(ix, iy);
        });
        List<String> ch = new ArrayList<>(ordered.size());
        // wireChannel is used, not display: TRANSLATED_KEYS is initialized after this block, so
        // display would hit a null set here.
        for (String k : ordered) ch.add(wireChannel(k));
        CHANNELS = Collections.unmodifiableList(ch);
    }

    private KeyIds() {}

    private static void key(int code, String name) {
        // A repeated code or name overwrites only its own map, leaving the other map holding a
        // stale entry; codes and names must stay one-to-one.
        BY_CODE.put(code, name);
        BY_NAME.put(name, code);
    }

    private static boolean isChannelKey(String name) {
        if (name.length() == 1) {
            char c = name.charAt(0);
            return (c >= 'a' && c <= 'z');
        }
        return switch (name) {
            case "up", "down", "left", "right",
                 "space", "tab", "left_shift", "right_shift", "left_alt", "right_alt",
                 "caps_lock", "mouse_left", "mouse_right", "mouse_middle", "mouse_4", "mouse_5" -> true;
            default -> false;
        };
    }

    /** Stable string ids of every channel-bindable key, pinned keys first. */
    public static List<String> channels() {
        return CHANNELS;
    }

    @Nullable
    public static String name(int code) {
        return BY_CODE.get(code);
    }

    public static int code(String name) {
        // Unknown names give -1; a null name throws.
        Integer i = BY_NAME.get(name.toLowerCase(Locale.ROOT));
        return i == null ? -1 : i;
    }

    /** The displayed channel name for a named key. */
    public static String channel(String name) {
        return display(name);
    }

    /** Normalizes a named key to its lowercase wire id. */
    public static String wireChannel(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    /** The key name carried by a wired channel string, or {@code null} if it isn't a key. */
    @Nullable
    public static String keyOfChannel(String channel) {
        if (channel == null || channel.isEmpty()) return null;
        // The prefix is stripped as is, without lowercasing or checking that the rest is a
        // registered key.
        if (channel.startsWith(PREFIX)) return channel.substring(PREFIX.length());
        String lower = channel.toLowerCase(Locale.ROOT);
        if (BY_NAME.containsKey(lower)) return lower;

        // Fallback: the channel may hold a displayed name instead of the key id.
        for (String key : BY_NAME.keySet()) if (display(key).equals(channel)) return key;
        return null;
    }

    /** Whether this signal is a key channel managed by this mod. */
    public static boolean isKeyChannel(String channel) {
        // Unlike keyOfChannel, this throws on null and does not recognise displayed names.
        return channel.startsWith(PREFIX) || BY_NAME.containsKey(channel.toLowerCase(Locale.ROOT));
    }

    /** A human name for a named key. */
    public static String display(String name) {
        if (name == null || name.isEmpty()) return "";
        String n = name.toLowerCase(Locale.ROOT);
        if (TRANSLATED_KEYS.contains(n))
            return Component.translatable("walkers_wired.key." + n).getString();
        if (n.startsWith("kp_"))
            return Component.translatable("walkers_wired.key.numpad", n.substring(3).toUpperCase(Locale.ROOT)).getString();
        boolean leftSide = n.startsWith("left_"), rightSide = n.startsWith("right_");
        if (leftSide || rightSide) {
            // 5 and 6 are the lengths of "left_" and "right_", e.g. "right_control" yields
            // "control" and then "Ctrl".
            String base = n.substring(leftSide ? 5 : 6);
            String modifier = switch (base) {
                case "shift" -> "Shift";
                case "control" -> "Ctrl";
                case "alt" -> "Alt";
                case "super" -> "Win";
                default -> null;
            };
            if (modifier != null)
                return Component.translatable(leftSide ? "walkers_wired.key.left_side" : "walkers_wired.key.right_side", modifier).getString();
        }
        if (n.length() == 1) return n.toUpperCase(Locale.ROOT);
        // Other names are shown upper-cased with spaces, e.g. "page_up" becomes "PAGE UP" and
        // "left_bracket" becomes "LEFT BRACKET".
        return n.toUpperCase(Locale.ROOT).replace('_', ' ');
    }

    /** Keys whose display names come from translations. */
    private static final Set<String> TRANSLATED_KEYS = Set.of(
            "scroll_up", "scroll_down",
            "mouse_left", "mouse_right", "mouse_middle", "mouse_4", "mouse_5",
            "space", "enter", "backspace", "insert", "delete", "comma", "period",
            "caps_lock", "scroll_lock", "num_lock", "print_screen", "pause", "menu");
}
