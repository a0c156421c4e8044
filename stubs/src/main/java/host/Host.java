// The host's start (plays NeoForge's loader and an integrated server): loads the mods found on the
// class path, then runs a server with a console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings (system properties): {@code host.gameDir} (game folder, default {@code run}),
 * {@code host.world} (world folder, default {@code <gameDir>/world}), {@code host.mods} (the
 * optional mods that count as loaded), {@code host.dist} ({@code client}, the default, or
 * {@code server}: the side the subscribers and mixins are chosen for).
 */
public final class Host {
    static final Logger LOGGER = LoggerFactory.getLogger("host");

    /** The registries in the order the host fills them. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.ARMOR_MATERIAL, Registries.CREATIVE_MODE_TAB);

    /** Where a mod names itself. */
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static boolean loaded;

    private Host() {}

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        load();
        Path world = Path.of(System.getProperty("host.world", FMLPaths.GAMEDIR.get().resolve("world").toString()));
        IntegratedServer server = IntegratedServer.start(world);
        if (dist() == Dist.CLIENT) Client.connect(server, "Player");
        server.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public static Dist dist() {
        return "server".equals(System.getProperty("host.dist")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;
    }

    /**
     * Loads every mod on the class path, once per run: its bus and container, its {@code @Mod}
     * classes, its subscribers for this side, then the registry, payload and capability events,
     * and on the client the client set-up events.
     */
    public static synchronized void load() throws IOException, ClassNotFoundException {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = Host.class.getClassLoader();
        Enumeration<URL> tomls = loader.getResources(MODS_TOML);
        List<IEventBus> buses = new ArrayList<>();
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            String modId = modId(toml);
            if (modId == null) continue;
            ModContainer container = new ModContainer(modId);
            IEventBus bus = BusBuilder.builder().build();
            buses.add(bus);
            List<String> mods = new ArrayList<>();
            List<String> subscribers = new ArrayList<>();
            scan(toml, mods, subscribers);
            for (String name : mods) {
                construct(loader.loadClass(name), bus, container);
            }
            for (String name : subscribers) {
                Class<?> type = loader.loadClass(name);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (List.of(subscriber.value()).contains(dist())) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(type);
                }
            }
            LOGGER.info("Loaded mod {}", container.getModId());
        }
        // RegisterEvent is posted only for these six registries, in this fixed order, unlike
        // NeoForge, which posts one for every registry.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            buses.forEach(bus -> bus.post(new RegisterEvent(key)));
        }
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        buses.forEach(bus -> bus.post(new RegisterCapabilitiesEvent()));
        if (dist() == Dist.CLIENT) Client.setUp(buses);
    }

    private static void construct(Class<?> type, IEventBus bus, ModContainer container) {
        try {
            // Only a public constructor that takes exactly an IEventBus and a ModContainer is
            // used, unlike NeoForge, which also accepts other mixes of bus, container and Dist
            // parameters, or none at all.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod class " + type.getName(), e);
        }
    }

    /** The id the mod's toml gives, or null if it names none. */
    @Nullable
    public static String modId(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            // Only the first modId in the toml is read, so each toml yields one mod, unlike
            // NeoForge, which loads every [[mods]] entry a neoforge.mods.toml lists.
            Matcher id = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return id.find() ? id.group(1) : null;
        }
    }

    /** The URL of the folder or jar root that holds the mod's toml, ending in a slash. */
    public static String modRoot(URL toml) {
        String url = toml.toString();
        return url.substring(0, url.length() - MODS_TOML.length());
    }

    /** Finds the classes beside the mod's toml that carry {@code @Mod} or {@code @EventBusSubscriber}, without loading them. */
    private static void scan(URL toml, List<String> mods, List<String> subscribers) throws IOException {
        String rootUrl = modRoot(toml);
        FileSystem jar = null;
        Path root;
        if (rootUrl.startsWith("jar:")) {
            jar = FileSystems.newFileSystem(Path.of(java.net.URI.create(rootUrl.substring(4, rootUrl.length() - 2))));
            root = jar.getPath("/");
        } else {
            root = Path.of(java.net.URI.create(rootUrl));
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String[] found = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (MOD.equals(descriptor) || SUBSCRIBER.equals(descriptor)) found[0] = descriptor;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (found[0] == null) continue;
                String name = root.relativize(file).toString().replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                (MOD.equals(found[0]) ? mods : subscribers).add(name);
            }
        } finally {
            if (jar != null) jar.close();
        }
    }
}
