// Stand-in for Minecraft's MutableComponent: text that can be appended to and styled.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;

/** A literal or translatable text with appended siblings and a list of formatting codes. */
public class MutableComponent implements Component {
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> style = new ArrayList<>();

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

    /** Records the formatting (colours have no effect on getString); returns this. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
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

    @Override
    public String toString() {
        return getString();
    }

    /** The merged assets/<namespace>/lang/en_us.json entries on the class path, read on first use. */
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = MutableComponent.class.getClassLoader();
            try {
                for (String ns : namespaces(cl)) {
                    Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json");
                    Set<String> seen = new LinkedHashSet<>();
                    for (URL url : Collections.list(files)) {
                        if (!seen.add(url.toString())) continue;
                        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                                if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                org.slf4j.LoggerFactory.getLogger(MutableComponent.class).warn("Could not read lang files", e);
            }
            return table;
        }

        /** Namespaces having an assets/<ns>/lang/en_us.json in a class path folder or jar. */
        private static Set<String> namespaces(ClassLoader cl) throws IOException {
            Set<String> found = new LinkedHashSet<>();
            // Jars may lack directory entries, so their roots are also reached through META-INF.
            for (String probe : List.of("assets", "META-INF")) {
                for (URL url : Collections.list(cl.getResources(probe))) {
                    if (url.getProtocol().equals("file")) {
                        Path assets;
                        try {
                            assets = Path.of(url.toURI()).resolveSibling("assets");
                        } catch (Exception e) {
                            continue;
                        }
                        if (!Files.isDirectory(assets)) continue;
                        try (Stream<Path> dirs = Files.list(assets)) {
                            dirs.filter(d -> Files.isRegularFile(d.resolve("lang/en_us.json")))
                                    .forEach(d -> found.add(d.getFileName().toString()));
                        }
                    } else if (url.getProtocol().equals("jar")) {
                        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String n = e.getName();
                            if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json")
                                    && n.indexOf('/', 7) == n.length() - "/lang/en_us.json".length()) {
                                found.add(n.substring(7, n.indexOf('/', 7)));
                            }
                        }
                    }
                }
            }
            return found;
        }
    }
}
