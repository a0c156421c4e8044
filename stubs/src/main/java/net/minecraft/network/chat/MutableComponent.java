// Stand-in for Minecraft's MutableComponent: text that can be appended to and styled.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import host.Host;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

/** A literal or translatable text with appended siblings. */
public class MutableComponent implements Component {
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent text(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translation(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** Adds text after this one; returns this. */
    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Formatting is not drawn here, so it is not kept; returns this. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : resolve());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * The translated text with its slots filled. An unknown key gives the key itself; a slot with
     * no matching argument is left as written.
     */
    private String resolve() {
        String pattern = Lang.TABLE.getOrDefault(key, key);
        Matcher m = SLOT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object a = args[index];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                out.append(m.group());
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    /**
     * Gives the plain text, where Minecraft's toString gives a debug form of the contents, style
     * and siblings. No equals is defined either, so unlike Minecraft, two components with the same
     * text are equal only when they are the same object.
     */
    @Override
    public String toString() {
        return getString();
    }

    /** The en_us.json entries of every mod on the class path (assets/<mod id>/lang), read on first use. */
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = MutableComponent.class.getClassLoader();
            try {
                for (URL toml : Collections.list(cl.getResources(Host.MODS_TOML))) {
                    String modId = Host.modId(toml);
                    if (modId == null) continue;
                    URL lang = URI.create(Host.modRoot(toml) + "assets/" + modId + "/lang/en_us.json").toURL();
                    try (Reader r = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                        }
                    } catch (FileNotFoundException e) {
                        // This mod has no English text.
                    }
                }
            } catch (Exception e) {
                org.slf4j.LoggerFactory.getLogger(MutableComponent.class).warn("Could not read lang files", e);
            }
            return table;
        }
    }
}
