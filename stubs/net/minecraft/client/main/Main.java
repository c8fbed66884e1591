// Stand-in for the game and its loader: starts its threads, loads the mod, runs typed commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;

public class Main {
    public static void main(String[] args) throws Exception {
        Thread.currentThread().setName("Render thread");
        idle("Server thread");
        idle("Bootstrap 1");
        loadMods();
        // Started after the mods, so they take the pool size that a mod may have set.
        int workers = Integer.getInteger("max.bg.threads", 4);
        for (int i = 1; i <= workers; i++) idle("Worker-Main-" + i);
        idle("IO-Worker-1");
        CommandDispatcher<class_2168> dispatcher = commands();
        // The chat shows formatting codes as colours; a terminal drops them.
        class_2168 player = new class_2168(4, text -> System.out.println(text.replaceAll("§.", "")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                dispatcher.execute(line.trim().replaceFirst("^/", ""), player);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public static List<Object> loadMods() throws ReflectiveOperationException {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")))
                .getAsJsonObject().getAsJsonObject("entrypoints");
        List<Object> mods = new ArrayList<>();
        for (String side : List.of("main", "client")) {
            for (JsonElement name : entrypoints.getAsJsonArray(side)) {
                // Only plain class-name strings are read here; Fabric Loader also accepts
                // entrypoint objects that give an adapter and a value.
                Object mod = Class.forName(name.getAsString()).getConstructor().newInstance();
                if (side.equals("main")) ((ModInitializer) mod).onInitialize();
                else ((ClientModInitializer) mod).onInitializeClient();
                mods.add(mod);
            }
        }
        return mods;
    }

    public static CommandDispatcher<class_2168> commands() {
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        // Callbacks get null for the registry access and environment, where Fabric API passes real
        // objects.
        CommandRegistrationCallback.EVENT.forEach(callback -> callback.register(dispatcher, null, null));
        return dispatcher;
    }

    /** A named daemon thread that waits for ever. */
    public static Thread idle(String name) {
        Thread thread = new Thread(() -> { while (true) LockSupport.park(); }, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
