/*
 * Runs the mod end to end through the stub game. Each test writes threadpriorities.json or deletes
 * it, loads the entrypoints with Main.loadMods, and starts parked, named threads with Main.idle.
 * It then checks their priorities, the max.bg.threads property, the written file or the chat text
 * of the threads command. FILE is a relative path, so the working directory must be the folder the
 * stub FabricLoader treats as the game folder. Tests share one JVM, its system properties, its
 * threads and the static Config.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import name.modid.client.ThreadPrioritiesClient;
import net.minecraft.class_2168;
import net.minecraft.client.main.Main;

class ThreadPrioritiesTest {
    static final Path FILE = Path.of("config/threadpriorities.json");
    /**
     * Same formula as detectedOptimalThreads: 8 processors give "7", and 1 processor gives "1"
     * rather than 0 because of the max.
     */
    static final String OPTIMAL = "" + Math.max(1, Runtime.getRuntime().availableProcessors() - 1);

    // Null deletes the file. Other tests turn the watchdog off, so no pass races them.
    static void write(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        if (json == null) Files.deleteIfExists(FILE); else Files.writeString(FILE, json);
    }

    static List<Object> start(String json) throws Exception {
        write(json);
        return Main.loadMods();
    }

    static String chat(String command) {
        List<String> shown = new ArrayList<>();
        // Level 2 is the lowest level that passes the command's permission check. Each chat
        // message lands in shown, joined with newlines.
        Main.commands().execute(command, new class_2168(2, shown::add));
        return String.join("\n", shown);
    }

    @Test
    void startWritesDefaultsSetsBackgroundThreadsAndApplies() throws Exception {
        // Started before the mod loads, so only the start-up pass can set its priority.
        Thread bootstrap = Main.idle("Bootstrap 2");
        start(null);
        String file = Files.readString(FILE);
        // 10 is Thread.MAX_PRIORITY. The transient detectedOptimalThreads must not reach the file.
        assertTrue(file.contains("\"renderThreadPriority\": 10") && !file.contains("detected"));
        assertEquals(OPTIMAL, System.getProperty("max.bg.threads"));
        assertEquals(1, bootstrap.getPriority());
    }

    @Test
    void dynamicMultithreadingOffLeavesThePropertyAlone() throws Exception {
        System.setProperty("max.bg.threads", "42");
        start("{enableDynamicMultithreading: false, enableWatchdog: false}");
        assertEquals("42", System.getProperty("max.bg.threads"));
    }

    @Test
    void appliesFirstMatchAndSkipsRefusedUnsetAndOtherThreads() throws Exception {
        // Expected results: 15 is outside 1 to 10, so the render thread stays at 5. The name that
        // holds both server and worker text takes the server value 7. -1 leaves Worker-Main-9 at
        // 5, and Other matches nothing.
        write("{renderThreadPriority: 15, serverThreadPriority: 7, backgroundThreadPriority: -1,"
                + " ioThreadPriority: 2, bootstrapThreadPriority: 3}");
        Config.load();
        List<Thread> threads = List.of("Render thread 2", "Server thread Worker-Main", "Worker-Main-9",
                "IO-Worker-9", "Bootstrap 9", "Other").stream().map(Main::idle).toList();
        new ThreadPriorities().applyThreadPriorities();
        assertEquals(List.of(5, 7, 5, 2, 3, 5), threads.stream().map(Thread::getPriority).toList());
    }

    @Test
    void watchdogCatchesLaterThreads() throws Exception {
        start("{ioThreadPriority: 2}");
        Thread late = Main.idle("IO-Worker-late");
        // Relies on a watchdog pass running within this 5.5 second wait.
        Thread.sleep(5500);
        assertEquals(2, late.getPriority());
    }

    @Test
    void statusShowsEditedAndDefaultPrioritiesAndManagedThreads() throws Exception {
        start("{serverThreadPriority: 6, enableWatchdog: false}");
        Main.idle("Server thread 5");
        String shown = chat("threads status");
        // Background Priority shows the default 3 because the file leaves it out.
        assertTrue(shown.contains("Server Priority: §a6\n§eBackground Priority: §a3"));
        assertTrue(shown.contains("Threads: §a" + OPTIMAL));
        assertTrue(shown.contains("Server thread 5§r: Priority §a"));
    }

    @Test
    void reloadRereadsTheFileAndReapplies() throws Exception {
        start("{enableWatchdog: false}");
        Thread io = Main.idle("IO-Worker-r");
        write("{ioThreadPriority: 2, enableWatchdog: false}");
        assertEquals("§aRe-applied thread priorities from config!", chat("threads reload"));
        assertEquals(2, io.getPriority());
        // Level 1 fails the requirement, so the dispatcher refuses before the null chat is ever
        // used.
        assertThrows(IllegalArgumentException.class, () -> Main.commands().execute("threads reload", new class_2168(1, null)));
    }

    @Test
    void clientEntrypointIsCalled() throws Exception {
        // loadMods lists main entrypoints before client ones, so index 1 is the client entrypoint
        // when there is one main entrypoint.
        assertInstanceOf(ThreadPrioritiesClient.class, start("{enableWatchdog: false}").get(1));
    }
}
