/*
 * Adjusts the Java priorities of game threads, choosing each thread by a substring of its name and
 * each priority from Config values. At startup onInitialize loads the config and, if enabled,
 * publishes a background-thread count as a system property. It then applies priorities once,
 * optionally schedules the same pass to repeat on a watchdog thread, and registers the /threads
 * command. applyThreadPriorities and the status subcommand both read every thread from the root
 * thread group through getActiveThreads, and both match names against the same five substrings.
 * The reload subcommand reloads the config and reapplies priorities at once.
 */
package name.modid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPriorities implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("threadpriorities");
    /**
     * Daemon thread, so the watchdog does not keep the JVM running; its minimum priority keeps it
     * from competing with the threads it adjusts, and having one thread means scheduled runs never
     * overlap.
     */
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Priority-Watchdog");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    @Override
    public void onInitialize() {
        Config.load();
        
        // Apply Dynamic Multithreading setting if enabled
        if (Config.get().enableDynamicMultithreading) {
            int cores = Runtime.getRuntime().availableProcessors();
            // One core is left free, with a floor of one: 8 cores give 7 threads, and a single
            // core gives max(1, 0) = 1.
            int optimalThreads = Math.max(1, cores - 1);
            
            // The count is stored as a string system property; nothing in this class reads it
            // back.
            System.setProperty("max.bg.threads", String.valueOf(optimalThreads));
            
            LOGGER.info("Dynamic Multithreading setting updated: {} threads allocated across {} cores.", optimalThreads, cores);
        }

        // This pass reaches only threads alive now; threads started later wait for the watchdog or
        // a reload.
        applyThreadPriorities();
        
        if (Config.get().enableWatchdog) {
            // The first rerun comes 5 seconds after startup and then every 5 seconds, catching
            // threads created since. enableWatchdog is read only here, so reload neither starts
            // nor stops it.
            WATCHDOG.scheduleAtFixedRate(this::applyThreadPriorities, 5, 5, TimeUnit.SECONDS);
        }

        registerCommands();
        LOGGER.info("Thread Priorities mod initialized on Fabric.");
    }

    /**
     * Each live thread gets the priority of the first listed substring its name contains; names
     * matching none are left alone.
     */
    public void applyThreadPriorities() {
        Config config = Config.get();
        for (Thread thread : getActiveThreads()) {
            if (!thread.isAlive()) continue;
            String threadName = thread.getName();
            // -1 marks that no rule matched; the order of the if-chain settles overlaps, so a name
            // containing both "Server thread" and "Bootstrap" gets serverThreadPriority.
            int targetPriority = -1;
            
            if (threadName.contains("Render thread")) {
                targetPriority = config.renderThreadPriority;
            } else if (threadName.contains("Server thread")) {
                targetPriority = config.serverThreadPriority;
            } else if (threadName.contains("Worker-Main")) {
                targetPriority = config.backgroundThreadPriority;
            } else if (threadName.contains("IO-Worker")) {
                targetPriority = config.ioThreadPriority;
            } else if (threadName.contains("Bootstrap")) {
                targetPriority = config.bootstrapThreadPriority;
            }
            
            // Skips the call when the priority already matches, so repeated watchdog passes change
            // only new threads or ones whose priority was changed elsewhere.
            if (targetPriority != -1 && thread.getPriority() != targetPriority) {
                // IllegalArgumentException comes from a configured value outside
                // Thread.MIN_PRIORITY..MAX_PRIORITY (1 to 10); that thread keeps its priority and
                // nothing is logged. setPriority also caps the value at the thread group's
                // maximum.
                try { thread.setPriority(targetPriority); } catch (SecurityException | IllegalArgumentException e) {}
            }
        }
    }

    private List<Thread> getActiveThreads() {
        // Climbs to the root group so the recursive enumerate below covers every group, not only
        // the caller's.
        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        while (rootGroup.getParent() != null) rootGroup = rootGroup.getParent();
        int count = rootGroup.activeCount();
        // Extra room for threads started between activeCount and enumerate
        Thread[] threads = new Thread[count + (count / 2)];
        // enumerate returns how many slots it filled and drops threads that do not fit.
        int actualCount = rootGroup.enumerate(threads, true);
        List<Thread> result = new ArrayList<>(actualCount);
        for (int i = 0; i < actualCount; i++) if (threads[i] != null) result.add(threads[i]);
        return result;
    }

    private void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("threads")
                    // Operators only: both show or change the server's threads.
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("status")
                            .executes(context -> {
                                Config config = Config.get();
                                context.getSource().method_9226(() -> class_2561.method_43470("§6=== Thread Priorities Configuration ==="), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eRender Priority: §a%d", config.renderThreadPriority)), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eServer Priority: §a%d", config.serverThreadPriority)), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eBackground Priority: §a%d", config.backgroundThreadPriority)), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eI/O Priority: §a%d", config.ioThreadPriority)), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eBootstrap Priority: §a%d", config.bootstrapThreadPriority)), false);
                                context.getSource().method_9226(() -> class_2561.method_43470(String.format("§eDetected Optimal Threads: §a%s", config.detectedOptimalThreads)), false);
                                
                                context.getSource().method_9226(() -> class_2561.method_43470("§6=== Active Managed Threads ==="), false);
                                // Uses isTrackedThread, which must list the same substrings as
                                // applyThreadPriorities, or the status list and the adjusted
                                // threads drift apart.
                                getActiveThreads().stream()
                                        .filter(t -> isTrackedThread(t.getName()))
                                        .forEach(t -> {
                                            String msg = String.format("§e%s§r: Priority §a%d§r [%s]", t.getName(), t.getPriority(), t.getState());
                                            context.getSource().method_9226(() -> class_2561.method_43470(msg), false);
                                        });
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("reload")
                            .executes(context -> {
                                // Loading before applying makes the pass below use the new values.
                                Config.load();
                                applyThreadPriorities();
                                context.getSource().method_9226(() -> class_2561.method_43470("§aRe-applied thread priorities from config!"), false);
                                return 1;
                            })
                    )
            );
        });
    }

    /**
     * Same five substrings as applyThreadPriorities, but here only presence matters, not their
     * order.
     */
    private boolean isTrackedThread(String threadName) {
        return threadName.contains("Render thread") || threadName.contains("Server thread") 
                || threadName.contains("Worker-Main") || threadName.contains("IO-Worker") 
                || threadName.contains("Bootstrap");
    }
}
