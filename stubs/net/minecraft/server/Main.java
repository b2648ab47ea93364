// Stand-in launcher for the host: does the Fabric loader's part (creates the main entrypoints named in
// fabric.mod.json and calls onInitialize) and the dedicated server's (builds the server and its command
// dispatcher, runs console lines as an operator on the server thread, ticks 20 times a second). It stops when its
// input ends. Usage: Main <world folder> [player ...]
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3754;
import net.minecraft.class_7138;
import net.minecraft.class_7924;

public final class Main {
    /**
     * Every world starts from seed 0; the game reads the seed from level.dat.
     */
    private static final long SEED = 0L;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = newServer(Path.of(args[0]), Arrays.copyOfRange(args, 1, args.length));
        class_2168 console = new class_2168(server, 4);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String command = line;
            server.execute(() -> {
                try {
                    server.getCommandDispatcher().execute(command, console);
                } catch (CommandSyntaxException e) {
                    server.say("Command error: " + e.getMessage());
                }
            });
        }
        ticker.shutdown();
        ticker.awaitTermination(1, TimeUnit.SECONDS);
        server.tick();
    }

    /** Creates each main entrypoint that fabric.mod.json names and calls its onInitialize. */
    public static void loadMods() throws IOException, ReflectiveOperationException {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                // Only plain class-name strings; Fabric also accepts entry objects with an adapter
                // and Class::member forms.
                Class<?> type = Class.forName(entry.getAsString());
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    /** A server on the folder with an overworld, a nether and an end, and one survival player a name. */
    public static MinecraftServer newServer(Path folder, String... playerNames) throws IOException {
        Files.createDirectories(folder);
        class_3218 overworld = noiseWorld(class_1937.field_25179, "minecraft:overworld");
        MinecraftServer server = new MinecraftServer(folder, overworld,
                noiseWorld("minecraft:the_nether", "minecraft:nether"),
                noiseWorld("minecraft:the_end", "minecraft:end"));
        List<class_3222> players = server.method_3760().method_14571();
        for (String name : playerNames) {
            int n = players.size() + 1;
            players.add(new class_3222(server, name, overworld, 150.0 * n, 72, -90.0 * n, class_1934.field_9215));
        }
        return server;
    }

    private static class_3218 noiseWorld(String key, String settings) {
        return new class_3218(key, new class_3754(settings),
                class_7138.method_41556(settings, class_7924.field_41244, SEED), new class_2338(8, 64, -8), 71);
    }
}
