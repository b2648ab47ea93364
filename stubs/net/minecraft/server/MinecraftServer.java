// Stand-in for the game's server on a world folder: its worlds, players, save properties and registries, a task
// queue for the server thread and the command dispatcher. No terrain, chunks or network: saving only reports.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();
    private final PlayerManager playerManager = new PlayerManager();
    private final SaveProperties saveProperties = new SaveProperties();
    private final Registries registries = new Registries();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Every line printed to the console, with the colour codes taken out. */
    public final List<String> console = Collections.synchronizedList(new ArrayList<>());

    /** Makes the server and builds its command dispatcher, which fires the command registration event. */
    public MinecraftServer(Path worldFolder, class_3218... worlds) {
        this.worldFolder = worldFolder;
        for (class_3218 world : worlds)
            this.worlds.put(world.key(), world);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registries, class_2170.Environment.DEDICATED);
    }

    public Path method_27050(class_5218 savePath) {
        return worldFolder.resolve(savePath.relativePath()).normalize();
    }

    public class_3218 method_3847(String key) {
        return worlds.get(key);
    }

    public Collection<class_3218> method_3738() {
        return worlds.values();
    }

    public PlayerManager method_3760() {
        return playerManager;
    }

    public SaveProperties method_27728() {
        return saveProperties;
    }

    public Registries method_30611() {
        return registries;
    }

    /** Saves the worlds; a world whose saving is disabled is skipped unless forced. */
    public boolean method_3723(boolean suppressLogs, boolean flush, boolean force) {
        // The flush flag is ignored here, while the game uses it to flush each world's chunk
        // storage.
        for (class_3218 world : worlds.values())
            if ((force || !world.savingDisabled()) && !suppressLogs)
                say("Saving chunks for level '" + world.key() + "'");
        return true;
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the queued tasks, then the end-of-tick event. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null;)
            task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    /** Prints a line to the console; the § colour codes are taken out, as a console shows no colours. */
    public void say(String line) {
        String plain = line.replaceAll("§.", "");
        console.add(plain);
        System.out.println(plain);
    }

    /** The players, and the broadcast of a message to them, printed to the console. */
    public final class PlayerManager {
        private final List<class_3222> players = new ArrayList<>();

        public List<class_3222> method_14571() {
            return players;
        }

        /**
         * The overlay flag is ignored and no listed player receives the message, unlike the game,
         * which sends it to every player.
         */
        public void method_43514(class_2561 message, boolean overlay) {
            say(message.getString());
        }
    }

    /** The save properties: the generator seed and the level name. */
    public final class SaveProperties {
        private String levelName = "world";

        /** The generator seed, which the overworld's noise config carries. */
        public long method_28057() {
            return method_3847(class_1937.field_25179).method_14178().field_17254.noiseConfig().seed();
        }

        public String method_29589() {
            return levelName;
        }

        public void method_29590(String levelName) {
            this.levelName = levelName;
        }
    }

    /** The registries: a lookup is named by its registry key. */
    public static final class Registries {
        public String method_30530(String registryKey) {
            return registryKey;
        }
    }
}
