package net.neoforged.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * Stand-in for FML's mod loading. {@link #load} (once, at start) finds the mods as NeoForge does: the {@code [[mods]]}
 * ids of every {@code META-INF/neoforge.mods.toml} on the class path, and the classes of the same
 * class path folder or jar annotated {@code @Mod} with one of those ids. Each is built (unless its
 * {@code dist} leaves out this side) with its constructor's arguments by type (IEventBus = the mod's
 * bus, ModContainer, Dist); then RegisterPayloadHandlersEvent goes to each mod bus. The client start
 * posts the client's mod bus events with {@link #post} (RegisterKeyMappingsEvent, then
 * FMLClientSetupEvent followed by its runEnqueuedWork).
 */
public final class ModLoader {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_DESCRIPTOR = "L" + Mod.class.getName().replace('.', '/') + ";";
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {
    }

    public static void load(Path gameDir, Dist dist) throws IOException, URISyntaxException {
        FMLPaths.setGameDir(gameDir);
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path toml = path(url.toURI());
            Map<String, ModContainer> found = new LinkedHashMap<>();
            for (String id : modIds(Files.readAllLines(toml, StandardCharsets.UTF_8))) {
                found.put(id, new ModContainer(id, BusBuilder.builder().build()));
            }
            MODS.addAll(found.values());
            for (Class<?> entry : entryClasses(toml.getParent().getParent(), loader)) {
                Mod mod = entry.getAnnotation(Mod.class);
                ModContainer container = found.get(mod.value());
                if (container == null || !Arrays.asList(mod.dist()).contains(dist)) {
                    LOGGER.info("Skipping {} on {}", entry.getName(), dist);
                    continue;
                }
                container.entrypoints.add(construct(entry, container, dist));
                LOGGER.info("Built {} for mod {}", entry.getName(), mod.value());
            }
        }
        ModList.set(MODS);
        post(new RegisterPayloadHandlersEvent());
    }

    /** Posts a mod bus event to every loaded mod, in loading order. */
    public static <T extends Event> T post(T event) {
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(event);
        }
        return event;
    }

    private static Path path(URI uri) throws IOException {
        try {
            return Path.of(uri);
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        }
    }

    /** The {@code modId}s of the {@code [[mods]]} tables (not those of dependency tables). */
    private static List<String> modIds(List<String> lines) {
        List<String> ids = new ArrayList<>();
        String table = "";
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                table = line;
            } else if (table.equals("[[mods]]") && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                ids.add(line.substring(line.indexOf('"') + 1, line.indexOf('"', line.indexOf('"') + 1)));
            }
        }
        return ids;
    }

    /** Classes under the root whose class file names the Mod annotation and that carry it. */
    private static List<Class<?>> entryClasses(Path root, ClassLoader loader) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR)) {
                    continue;
                }
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    if (type.isAnnotationPresent(Mod.class)) {
                        classes.add(type);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.debug("Not a loadable class: {}", name);
                }
            }
        }
        classes.sort(Comparator.comparing(Class::getName));
        return classes;
    }

    private static Object construct(Class<?> type, ModContainer container, Dist dist) {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(param -> {
            if (param == IEventBus.class) return container.getEventBus();
            if (param == ModContainer.class) return container;
            if (param == Dist.class) return dist;
            throw new IllegalStateException(type.getName() + " asks for an unsupported constructor argument " + param.getName());
        }).toArray();
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }
}
