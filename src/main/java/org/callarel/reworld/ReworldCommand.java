/*
 * Runs three commands: reworld and remundo both call execute, and corrupt-world calls
 * executeCorrupt, each with either a long argument or a fresh java.util.Random value. Both paths
 * claim the shared IS_RUNNING flag and disable saving through ServerWorldAccessor. A daemon worker
 * then deletes the region, entities and poi folders and rewrites the seed in level.dat, and hands
 * back to the server thread through server.execute for swapNoiseConfigSeed. execute also registers
 * a tick task with Reworld.addTickTask that waits, deletes, swaps and then flies the players for
 * 300 ticks before restoring them. A worker failure goes to abortReset, which re-enables saving,
 * restores the players and clears the flag.
 */
package org.callarel.reworld;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3754;
import net.minecraft.class_5218;
import net.minecraft.class_7138;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.callarel.reworld.mixin.ServerChunkLoadingManagerAccessor;
import org.callarel.reworld.mixin.ServerWorldAccessor;

/**
 * Comandos:
 * /reworld [seed] - Regenera el mundo
 * /remundo [seed] - Regenera el mundo
 * /corrupt-world [seed] - Corrompe/Retuerce el mundo con una nueva seed base
 *
 * Flujo:
 * 1. Todos los jugadores se ponen en espectador instantáneamente.
 * 2. Tras 1 segundo el mundo se GUARDA en disco (save-all) antes de borrarlo
 * 3. Los ficheros del mundo se borran en un hilo separado.
 * 4. Al terminar el borrado se aplica la nueva seed en memoria.
 * 5. Sobrevolada cinematográfica (~15s).
 * 6. Jugadores vuelven a su gamemode original.
 */
public class ReworldCommand {

    /**
     * Set by execute and executeCorrupt, and cleared when phase 3 ends, when the corruption is
     * applied or on abortReset.
     */
    private static final AtomicBoolean IS_RUNNING = new AtomicBoolean(false);

    /**
     * The three command trees are built and registered inside the callback, and each uses the same
     * requires predicate built from method_71774 and field_31839.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Without an argument the seed is new Random().nextLong(), so any long, negative or
            // zero included, can be used. The explicit argument is an unbounded longArg.
            LiteralArgumentBuilder<class_2168> reworldCmd = class_2170.method_9247("reworld")
                    .requires(class_2170.method_71774(class_2170.field_31839))
                    .executes(ctx -> execute(ctx, new Random().nextLong()))
                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                            .executes(ctx -> execute(ctx, LongArgumentType.getLong(ctx, "seed"))));

            // This is an exact copy of reworld and also ends in execute, so a change to one tree
            // must be repeated here.
            LiteralArgumentBuilder<class_2168> remundoCmd = class_2170.method_9247("remundo")
                    .requires(class_2170.method_71774(class_2170.field_31839))
                    .executes(ctx -> execute(ctx, new Random().nextLong()))
                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                            .executes(ctx -> execute(ctx, LongArgumentType.getLong(ctx, "seed"))));

            // This has the same shape as reworld but goes to executeCorrupt, which moves no
            // players and registers no tick task.
            LiteralArgumentBuilder<class_2168> corruptCmd = class_2170.method_9247("corrupt-world")
                    .requires(class_2170.method_71774(class_2170.field_31839))
                    .executes(ctx -> executeCorrupt(ctx, new Random().nextLong()))
                    .then(class_2170.method_9244("seed", LongArgumentType.longArg())
                            .executes(ctx -> executeCorrupt(ctx, LongArgumentType.getLong(ctx, "seed"))));

            dispatcher.register(reworldCmd);
            dispatcher.register(remundoCmd);
            dispatcher.register(corruptCmd);
        });
    }

    // ─────────────────────────────────────────────────────────────────
    // Corromper el mundo actualizando en caliente la seed de NoiseConfig
    // ─────────────────────────────────────────────────────────────────
    private static int executeCorrupt(CommandContext<class_2168> ctx, long seed) {
        // The flag is claimed before anything else runs, and a refused call returns 0 as the
        // command result.
        if (refuseIfRunning(ctx))
            return 0;
        MinecraftServer server = ctx.getSource().method_9211();
        server.method_3760().method_43514(
                class_2561.method_43470("§5[Reworld] §dCorrompiendo el mundo con seed §b" + seed + "§d..."),
                false);
        server.method_3760().method_43514(
                class_2561.method_43470("§7[Reworld] Camina para ver el desastre (semillas mezclándose)."),
                false);

        // Saving is disabled on every world before method_3723 runs and before the worker starts
        // deleting. It stays disabled until the server-thread callback or abortReset turns it back
        // on.
        for (class_3218 w : server.method_3738())
            ((ServerWorldAccessor) w).setSavingDisabled(true);
        server.method_3723(false, true, true);

        // All file work runs on this thread. It only reaches server state again through
        // server.execute, so the seed swap and the re-enable run on the server thread.
        Thread worker = new Thread(() -> {
            try {
                // deleteWorldData runs before updateLevelDatSeed. If deletion throws, level.dat
                // keeps its old seed and control goes straight to the catch.
                Path worldRoot = server.method_27050(class_5218.field_24188);
                deleteWorldData(worldRoot);
                updateLevelDatSeed(worldRoot, seed);

                // La retención/apply del cambio en NoiseConfig hay que hacerlo en el ciclo
                // principal del servidor
                server.execute(() -> {
                    // Actualizar las propiedades de guardado del servidor
                    server.method_27728().method_28057();
                    server.method_27728().method_29590(server.method_27728().method_29589());

                    // Hackeamos el world generator de momento inyectando la nueva WorldGen config.
                    swapNoiseConfigSeed(server, seed);

                    // Rehabilitar saves automáticos
                    for (class_3218 world : server.method_3738()) {
                        ((ServerWorldAccessor) world).setSavingDisabled(false);
                    }

                    server.method_3760().method_43514(
                            class_2561.method_43470("§5[Reworld] §a¡Corrupción aplicada! §fNueva seed base: §b" + seed),
                            false);
                    // The flag is cleared only after the swap and the re-enable have run on the
                    // server thread, so a new command stays refused until this callback finishes.
                    IS_RUNNING.set(false);
                });

            } catch (Exception e) {
                // abortReset gets an empty list and map because this path never moved any players.
                // There it only re-enables saving and clears the flag. A null message prints as
                // "null".
                Reworld.LOGGER.error("[Reworld] Error en corrupción", e);
                server.execute(() -> abortReset(server, List.of(), Map.of(), e.getMessage()));
            }
        }, "reworld-corrupt-thread");
        // As a daemon, the worker does not keep the JVM alive if the server stops during deletion.
        worker.setDaemon(true);
        worker.start();
        // The command returns 1 at once, while the deletion and swap finish later.
        return 1;
    }


    // getAndSet claims the flag atomically, so a second call made during a run is refused and
    // the command returns 0.
    private static boolean refuseIfRunning(CommandContext<class_2168> ctx) {
        // Returning false leaves the flag set to true, so the caller now owns the run and must
        // clear it on every exit.
        if (!IS_RUNNING.getAndSet(true))
            return false;
        ctx.getSource().method_9226(
                () -> class_2561.method_43470("§c[Reworld] ¡Ya hay una regeneración en progreso!"),
                false);
        return true;
    }

    // ─────────────────────────────────────────────────────────────────
    // Ejecución principal
    // ─────────────────────────────────────────────────────────────────
    private static int execute(CommandContext<class_2168> ctx, long seed) {
        if (refuseIfRunning(ctx))
            return 0;

        // players is copied when the command runs, so later phases and abortReset act only on
        // these entries. prevGameModes is keyed by method_5667, and later lookups fall back to
        // field_9215 for any missing key.
        MinecraftServer server = ctx.getSource().method_9211();
        // Copia de lista y gamemodes originales
        List<class_3222> players = new ArrayList<>(server.method_3760().method_14571());
        Map<UUID, class_1934> prevGameModes = new HashMap<>();
        for (class_3222 p : players) {
            prevGameModes.put(p.method_5667(), p.field_13974.method_14257());
        }

        // Anuncio
        server.method_3760().method_43514(
                class_2561.method_43470("§6[Reworld] §eSeed §b" + seed + "§e — Iniciando regeneración..."),
                false);

        // This world object is used only for the first teleport. Phase 3 and abortReset fetch it
        // again at the moment they need it.
        class_3218 overworld = server.method_3847(class_1937.field_25179);

        // Teletransporte instantáneo a espectador sobre el sitio.
        for (class_3222 p : players) {
            // Each player gets field_9219 and is moved to the same x and z at y 400, with an empty
            // flag set and their current method_36454 and method_36455 values.
            p.method_7336(class_1934.field_9219);
            p.method_48105(overworld,
                    p.method_23317(), 400.0, p.method_23321(),
                    Set.of(), p.method_36454(), p.method_36455(), false);
        }

        // Máquina de estados como tarea por tick
        final int[] phase = { 0 }; // 0: preparando  1: borrando  2: cargando nueva seed  3: cinemática
        // phase and tick are one-element arrays so the lambda can change them. The worker changes
        // them only through server.execute, so every write happens on the server thread. Phase 1
        // has no case: while deletion runs, the task just counts ticks and returns true.
        final int[] tick = { 0 };

        // tick is incremented before the switch. In phase 0, calls 1 to 19 break, and the 20th
        // call starts deletion.
        Reworld.addTickTask(() -> {
            tick[0]++;

            switch (phase[0]) {

                // Phase -1 is set only by the worker's failure path. Returning false here removes
                // the task after abortReset has already cleared the flag.
                case -1:
                    return false;

                case 0: {
                    // Esperar 1 segundo (20 ticks) y luego arrancar el hilo de borrado
                    if (tick[0] < 20)
                        break;
                    phase[0] = 1;
                    // tick is reset so that each later phase counts from zero.
                    tick[0] = 0;

                    server.method_3760().method_43514(
                            class_2561.method_43470("§4[Reworld] ██ BORRANDO EL MUNDO... ██"),
                            false);

                    // Deshabilitar guardados automáticos mientras se borra
                    for (class_3218 w : server.method_3738())
                        ((ServerWorldAccessor) w).setSavingDisabled(true);
                    // The call order matches executeCorrupt: saving is disabled, then method_3723
                    // runs, then the worker starts.
                    server.method_3723(false, true, true);

                    // Hilo auxiliar: sólo borra los ficheros
                    Thread worker = new Thread(() -> {
                        try {
                            Path worldRoot = server.method_27050(class_5218.field_24188);
                            deleteWorldData(worldRoot);
                            updateLevelDatSeed(worldRoot, seed);

                            // Cuando termina, notificar al servidor para la fase 2
                            server.execute(() -> {
                                // The next tick of this task sees phase 2, so swapNoiseConfigSeed
                                // runs inside the tick task on the server thread.
                                phase[0] = 2;
                                tick[0] = 0;
                            });

                        } catch (Exception e) {
                            Reworld.LOGGER.error("[Reworld] Error en borrado", e);
                            // On failure phase -1 ends the task; abortReset clears IS_RUNNING and
                            // restores the players.
                            server.execute(() -> {
                                phase[0] = -1;
                                abortReset(server, players, prevGameModes, e.getMessage());
                            });
                        }
                    }, "reworld-delete-thread");
                    // As a daemon, the deletion thread does not block JVM exit.
                    worker.setDaemon(true);
                    worker.start();
                    break;
                }

                // Phase 2 lasts a single tick: it swaps the config, re-enables saving, announces,
                // and moves on to phase 3.
                case 2: {
                    // Aplicar la nueva seed a la noise config en memoria
                    swapNoiseConfigSeed(server, seed);

                    // Rehabilitar saves automáticos
                    for (class_3218 w : server.method_3738())
                        ((ServerWorldAccessor) w).setSavingDisabled(false);

                    server.method_3760().method_43514(
                            class_2561.method_43470("§e[Reworld] §6Regenerando mundo... (seed §b" + seed + "§6)"),
                            false);
                    phase[0] = 3;
                    tick[0] = 0;
                    break;
                }

                case 3: {
                    // Los jugadores vuelan hacia el spawn; al final vuelven a su modo original.
                    final int TRAVEL_TICKS = 300;
                    // Phase 3 starts at tick 0, so the flight covers ticks 1 to 299 and the
                    // landing happens on tick 300, which is 15 seconds at 20 ticks per second.
                    if (tick[0] >= TRAVEL_TICKS) {
                        class_3218 ow = server.method_3847(class_1937.field_25179);
                        // Players are placed at the centre of the spawn block, 0.1 above the
                        // height that method_8624 returns for field_13203 at that x and z. Players
                        // for whom method_14239 is true are skipped here and during the flight.
                        class_2338 spawnPos = ow.method_74854().method_74897();

                        for (class_3222 player : players) {
                            if (player.method_14239())
                                continue;
                            // Posición segura arriba de la superficie
                            int surfaceY = ow.method_8624(
                                    class_2902.class_2903.field_13203,
                                    spawnPos.method_10263(), spawnPos.method_10260());
                            player.method_48105(ow,
                                    spawnPos.method_10263() + 0.5, surfaceY + 0.1, spawnPos.method_10260() + 0.5,
                                    Set.of(), 0f, 0f, false);
                            // The game mode is restored from the map saved at command time, with
                            // field_9215 when the UUID is not found.
                            player.method_7336(prevGameModes
                                    .getOrDefault(player.method_5667(), class_1934.field_9215));
                        }

                        server.method_3760().method_43514(
                                class_2561.method_43470("§a[Reworld] §f¡Mundo regenerado! Seed: §b" + seed),
                                false);
                        // The flag is cleared before the task removes itself, so the next command
                        // can start on a later tick.
                        IS_RUNNING.set(false);
                        // Terminar tarea
                        return false;
                    }

                    // Mover a cada jugador hacia el spawn con velocidad suavizada
                    float progress = (float) tick[0] / TRAVEL_TICKS;
                    class_3218 ow = server.method_3847(class_1937.field_25179);
                    class_2338 spawnPos = ow.method_74854().method_74897();

                    for (class_3222 player : players) {
                        if (player.method_14239())
                            continue;
                        // dx and dz point from the player to the centre of the spawn block, and y
                        // is ignored. A player within 1.0 block stays where they are for this
                        // tick.
                        double dx = (spawnPos.method_10263() + 0.5) - player.method_23317();
                        double dz = (spawnPos.method_10260() + 0.5) - player.method_23321();
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        if (dist <= 1.0)
                            continue;

                        // Speed is 6% of the remaining distance, clamped to 0.5 to 80. For
                        // example, 5 blocks gives 0.3, raised to 0.5; 1000 gives 60; 2000 gives
                        // 120, cut to 80. It is recomputed each tick, and since dist is above 1
                        // and easeInOut is at most 1, a step never passes the target.
                        double baseSpeed = clamp(dist * 0.06, 0.5, 80.0);
                        // At progress 0.25, easeInOut gives 0.125, so a player 1000 blocks away
                        // moves 7.5 blocks that tick.
                        double eased = baseSpeed * easeInOut(progress);
                        double nx = player.method_23317() + (dx / dist) * eased;
                        double nz = player.method_23321() + (dz / dist) * eased;
                        // Height stays at 400 until progress 0.8 (tick 240), then falls linearly
                        // to 60 at progress 1.0. For example, progress 0.9 gives 400 - 0.5 × 340 =
                        // 230.
                        double targetY = progress > 0.8f
                                ? 400.0 - ((progress - 0.8f) / 0.2f) * 340.0
                                : 400.0;

                        // The two flags make pitch and yaw relative, so a change of zero keeps each
                        // player's view.
                        player.method_48105(ow, nx, targetY, nz,
                                Set.of(
                                        class_2709.field_12397,
                                        class_2709.field_12401),
                                0f, 0f, false);
                    }
                    break;
                }
            }

            return true; // Mantener la tarea viva
        });

        return 1;
    }

    // ─────────────────────────────────────────────────────────────────
    // Helpers de E/S de ficheros
    // ─────────────────────────────────────────────────────────────────

    /**
     * Borra recursivamente el contenido de las carpetas de datos del mundo.
     */
    private static void deleteWorldData(Path worldRoot) throws IOException {
        // That makes nine paths: each folder under the world root, for the empty dim entry, and
        // under DIM-1 and DIM1. The folders themselves, level.dat and all other files are kept.
        String[] folders = { "region", "entities", "poi" };
        String[] dims = { "", "DIM-1", "DIM1" };

        for (String dim : dims) {
            for (String folder : folders) {
                Path target = dim.isEmpty()
                        ? worldRoot.resolve(folder)
                        : worldRoot.resolve(dim).resolve(folder);
                deleteContents(target);
            }
        }
    }

    private static void deleteContents(Path dir) throws IOException {
        // A missing folder is skipped without error.
        if (!Files.exists(dir))
            return;
        // Files.walk includes the starting folder. Reverse sorting deletes children before their
        // parents, and the filter keeps the starting folder itself. An UncheckedIOException leaves
        // forEach and reaches the worker's catch.
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder())
                    .filter(p -> !p.equals(dir))
                    .forEach(p -> {
                        try {
                            Files.deleteIfExists(p);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
    }

    /**
     * Actualiza el valor "seed" dentro de level.dat usando NBT crudo.
     */
    private static void updateLevelDatSeed(Path worldRoot, long seed) {
        // If level.dat is missing, the method does nothing. Deletion has already happened by then,
        // and the in-memory swap still follows.
        Path levelDat = worldRoot.resolve("level.dat");
        if (!Files.exists(levelDat))
            return;
        try {
            class_2487 root = class_2507.method_30613(levelDat, class_2505.method_53898());
            class_2487 data = root.method_68568("Data");
            // The seed is written only when the method_10545 check on "WorldGenSettings" passes.
            // Otherwise the Data compound is written back unchanged.
            if (data.method_10545("WorldGenSettings")) {
                class_2487 wgs = data.method_68568("WorldGenSettings");
                wgs.method_10544("seed", seed);
                data.method_10566("WorldGenSettings", wgs);
            }
            root.method_10566("Data", data);
            class_2507.method_30614(root, levelDat);
        } catch (IOException e) {
            // The IOException is wrapped so it passes out of this method and into the worker's
            // catch (Exception) like any other failure.
            throw new UncheckedIOException(e);
        }
    }

    private static void swapNoiseConfigSeed(MinecraftServer server, long newSeed) {
        // Only worlds whose generator is a class_3754 get a new class_7138. It is built from that
        // generator's method_41541().comp_349(), the registry for field_41244, and newSeed, then
        // stored through setNoiseConfig. Any exception is caught, so that world keeps its old
        // value and the loop goes on.
        for (class_3218 world : server.method_3738()) {
            class_3215 chunkManager = world.method_14178();
            class_2794 generator = chunkManager.method_12129();
            if (generator instanceof class_3754 noiseGen) {
                try {
                    ServerChunkLoadingManagerAccessor accessor = (ServerChunkLoadingManagerAccessor) chunkManager.field_17254;
                    class_7138 newConfig = class_7138
                            .method_41556(noiseGen.method_41541().comp_349(),
                                    server.method_30611()
                                            .method_30530(class_7924.field_41244),
                                    newSeed);
                    accessor.setNoiseConfig(newConfig);
                } catch (Exception e) {
                    // Ignorar si falla el reemplazo
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Cancelación por error
    // ─────────────────────────────────────────────────────────────────

    private static void abortReset(MinecraftServer server,
            List<class_3222> players,
            Map<UUID, class_1934> prevModes,
            String errorMsg) {
        // Both callers reach this method through server.execute, so it runs on the server thread.
        // A null errorMsg is printed as "null".
        server.method_3760().method_43514(
                class_2561.method_43470("§c[Reworld] Error: " + errorMsg),
                false);
        for (class_3218 w : server.method_3738())
            ((ServerWorldAccessor) w).setSavingDisabled(false);
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        for (class_3222 p : players) {
            // Unlike the success path, players go to one block above the spawn's own y, not above
            // the surface height, and then get their saved game mode back.
            if (!p.method_14239()) {
                class_2338 spawn = overworld.method_74854().method_74897();
                p.method_48105(overworld, spawn.method_10263() + 0.5, spawn.method_10264() + 1, spawn.method_10260() + 0.5,
                        Set.of(), 0f, 0f, false);
                p.method_7336(prevModes.getOrDefault(p.method_5667(), class_1934.field_9215));
            }
        }
        // The flag is cleared last, after saving and the players have been restored.
        IS_RUNNING.set(false);
    }

    // ─────────────────────────────────────────────────────────────────
    // Matemáticas
    // ─────────────────────────────────────────────────────────────────

    /** Curva ease-in-out: suaviza inicio y fin del vuelo. */
    private static double easeInOut(float t) {
        // The curve is 2t² below 0.5 and 1 - (2 - 2t)²/2 from 0.5 up. Both halves give 0.5 at t =
        // 0.5, and the curve rises from 0 to 1. For example, t = 0.75 gives 1 - 0.25/2 = 0.875.
        return t < 0.5f
                ? 2.0 * t * t
                : 1.0 - Math.pow(-2.0 * t + 2.0, 2) / 2.0;
    }

    private static double clamp(double value, double min, double max) {
        // This expects min to be no greater than max, which holds for the one call site, with 0.5
        // and 80.
        return Math.max(min, Math.min(max, value));
    }
}
