/*
 * Holds the mod's settings in one shared instance that Gson reads from, and on a first start
 * writes to, threadpriorities.json in the Fabric config folder. load() swaps in a new object
 * rather than changing the old one, so a caller that kept an earlier Config sees old values after
 * a reload, while get() returns the newest.
 */
package name.modid;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("threadpriorities");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Config instance = new Config();

    public boolean enableDynamicMultithreading = true;
    public boolean enableWatchdog = true;
    // Thread priorities from 1 to 10; -1 leaves those threads alone.
    public int renderThreadPriority = Thread.MAX_PRIORITY;
    public int serverThreadPriority = 8;
    public int backgroundThreadPriority = 3;
    public int ioThreadPriority = 4;
    public int bootstrapThreadPriority = Thread.MIN_PRIORITY;
    // No setting: transient keeps it out of the file.
    public transient int detectedOptimalThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    public static Config get() {
        return instance;
    }

    /** Gson fills a new instance, so a key left out of the file keeps its default. */
    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("threadpriorities.json");
        try {
            if (Files.exists(file)) {
                // Gson parses leniently here, so unquoted keys such as {ioThreadPriority: 2} in
                // the tests are read.
                instance = GSON.fromJson(Files.readString(file), Config.class);
            } else {
                instance = new Config();
                // On a first start the config folder may not exist yet, and writeString would fail
                // without its parent.
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(instance));
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Could not load {}; keeping the settings in use.", file, e);
        }
    }
}
