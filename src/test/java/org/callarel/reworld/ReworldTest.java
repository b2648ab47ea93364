/*
 * Exercises the mod's commands end to end and checks what they leave on disk and in memory. The
 * entrypoints are loaded once for the class. Each test then builds a server on a fresh temporary
 * folder and runs commands as a level-4 source. It ticks with tickUntil until the expected console
 * line shows, because a run only finishes over later ticks. Results are read from the folder's
 * files, from level.dat decoded as gzip NBT, from each world's noise seed and saving flag, and
 * from the players' game mode, position and rotation.
 */
package org.callarel.reworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3754;
import net.minecraft.class_7138;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The mod loaded from fabric.mod.json as the launcher loads it, on a stand-in server over a temporary world. */
class ReworldTest {
    /**
     * A new empty folder for each test, so the world files one test writes never reach another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void loadMod() throws Exception {
        // Runs the mod's entrypoint a single time; every test afterwards builds its own server.
        Main.loadMods();
    }

    @ParameterizedTest
    @ValueSource(strings = { "reworld", "remundo" })
    void regeneratesTheWorldAndFliesPlayersToTheSpawn(String command) throws Exception {
        MinecraftServer server = server(true, "Steve");
        class_3222 steve = server.method_3760().method_14571().get(0);
        // newServer already placed Steve at 150, 72, -90. This teleport with no relative flags
        // keeps that spot and sets yaw 30 and pitch 10, which the run must preserve.
        steve.method_48105(server.method_3847(class_1937.field_25179), 150, 72, -90, Set.of(), 30f, 10f, false);

        assertEquals(1, run(server, command + " 42"));
        // Right after the command, before any tick, the player is already in spectator mode and
        // lifted to y 400.
        assertEquals(List.of(class_1934.field_9219, 400.0), List.of(mode(steve), steve.y()));

        tickUntil(server, "Regenerando mundo... (seed 42)");
        // Five ticks into the run, the rotation set above must still be unchanged.
        for (int i = 0; i < 5; i++)
            server.tick();
        assertEquals(List.of(30f, 10f), List.of(steve.method_36454(), steve.method_36455()));
        tickUntil(server, "¡Mundo regenerado! Seed: 42");
        assertDataDeleted();
        // Player data is kept even though region, entity and poi data was cleared.
        assertTrue(Files.exists(dir.resolve("playerdata/steve.dat")));
        assertEquals(42, levelData().getCompound("WorldGenSettings").getLong("seed"));
        assertNoiseSeeds(server, 42);
        // Spawn 8, 64, -8 and surface height 71 give 8.5, 71.1, -7.5: the block centre, 0.1 above
        // the surface.
        assertEquals(List.of(8.5, 71.1, -7.5), List.of(steve.method_23317(), steve.y(), steve.method_23321()));
        assertEquals(class_1934.field_9215, mode(steve));
    }

    @Test
    void corruptWorldChangesTheSeedWithoutTouchingPlayers() throws Exception {
        MinecraftServer server = server(true, "Steve");
        class_3222 steve = server.method_3760().method_14571().get(0);

        assertEquals(1, run(server, "corrupt-world 7"));
        tickUntil(server, "¡Corrupción aplicada! Nueva seed base: 7");
        assertDataDeleted();
        assertEquals(7, levelData().getCompound("WorldGenSettings").getLong("seed"));
        assertNoiseSeeds(server, 7);
        // Unlike with reworld, Steve stays in survival at his starting y of 72, so corrupt-world
        // leaves players alone here.
        assertEquals(List.of(class_1934.field_9215, 72.0), List.of(mode(steve), steve.y()));
    }

    @Test
    void aDamagedLevelDatIsReportedAndSavingComesBack() throws Exception {
        MinecraftServer server = server(false, "Steve");
        // Plain text where gzip NBT is expected, so reading level.dat fails; server(false) wrote
        // no level.dat before this.
        Files.writeString(dir.resolve("level.dat"), "damaged");

        run(server, "corrupt-world 7");
        tickUntil(server, "[Reworld] Error: ");
        // The seeds stay at the launcher's 0, and saving is enabled again after the failure.
        assertNoiseSeeds(server, 0);
        assertEquals(1, run(server, "reworld 8"));
        // Clearing the console makes tickUntil wait for the second error instead of matching the
        // first one.
        server.console.clear();
        tickUntil(server, "[Reworld] Error: ");
        assertNoiseSeeds(server, 0);
        assertEquals(class_1934.field_9215, mode(server.method_3760().method_14571().get(0)));
    }

    @Test
    void aSecondRunIsRefusedUntilTheFirstEnds() throws Exception {
        MinecraftServer server = server(false);
        assertEquals(1, run(server, "reworld 1"));
        // Asked before any tick, while the first run is still going, the alias is refused with 0.
        assertEquals(0, run(server, "remundo 2"));
        assertTrue(server.console.contains("[Reworld] ¡Ya hay una regeneración en progreso!"));
        tickUntil(server, "¡Mundo regenerado! Seed: 1");

        assertEquals(1, run(server, "reworld 3"));
        tickUntil(server, "¡Mundo regenerado! Seed: 3");
    }

    @Test
    void playersWithoutPermissionAndSeedsThatAreNotNumbersChangeNothing() throws Exception {
        MinecraftServer server = server(true, "Steve");
        // Permission level 0: each of these commands throws with this source, even remundo without
        // a seed.
        class_2168 player = new class_2168(server, 0);
        for (String command : new String[] { "reworld 8", "remundo", "corrupt-world 8" })
            assertThrows(CommandSyntaxException.class, () -> server.getCommandDispatcher().execute(command, player));
        // A seed that does not parse as a long fails even for an operator.
        assertThrows(CommandSyntaxException.class, () -> run(server, "reworld abc"));

        for (int i = 0; i < 40; i++)
            server.tick();
        // Forty ticks later a data file is still there, so none of these attempts started a run.
        assertTrue(Files.exists(dir.resolve("DIM1/poi/sub/r.0.0.mca")));
        assertEquals(class_1934.field_9215, mode(server.method_3760().method_14571().get(0)));
    }

    @Test
    void tickTasksThatEndOrFailAreRemoved() throws Exception {
        MinecraftServer server = server(false);
        AtomicInteger ending = new AtomicInteger();
        AtomicInteger failing = new AtomicInteger();
        AtomicInteger running = new AtomicInteger();
        // The first call returns false (1 < 0), so this task runs once.
        Reworld.addTickTask(() -> ending.incrementAndGet() < 0);
        Reworld.addTickTask(() -> {
            // Throws on its first call; it must be dropped without stopping the other tasks.
            failing.incrementAndGet();
            throw new IllegalStateException("a failing task");
        });
        // Returns true for counts 1 and 2 and false for 3, so over five ticks it runs exactly
        // three times.
        Reworld.addTickTask(() -> running.incrementAndGet() < 3);

        for (int i = 0; i < 5; i++)
            server.tick();
        assertEquals(List.of(1, 1, 3), List.of(ending.get(), failing.get(), running.get()));
    }

    @Test
    void worldsWithoutLevelDatOrWorldGenSettingsStillRegenerate() throws Exception {
        MinecraftServer server = server(false);
        run(server, "reworld 11");
        tickUntil(server, "¡Mundo regenerado! Seed: 11");
        // With no level.dat at the start, the run does not create one.
        assertFalse(Files.exists(dir.resolve("level.dat")));
        assertNoiseSeeds(server, 11);

        writeLevelData(CompoundBinaryTag.builder().putString("LevelName", "w").build());
        run(server, "reworld 12");
        tickUntil(server, "¡Mundo regenerado! Seed: 12");
        // A level.dat without WorldGenSettings gains no such entry; LevelName stays its only key.
        assertEquals(List.of("LevelName"), List.copyOf(levelData().keySet()));
        assertNoiseSeeds(server, 12);
    }

    @Test
    void otherGeneratorsKeepTheirConfigAndPlayersWhoLeftAreSkipped() throws Exception {
        // A config with seed 3 shared by both worlds; the flat world gets a plain generator rather
        // than a noise one.
        class_7138 config = class_7138.method_41556("minecraft:flat", "minecraft:worldgen/noise", 3);
        class_2338 spawn = new class_2338(0, 64, 0);
        class_3218 overworld = new class_3218(class_1937.field_25179, new class_3754("o"), config, spawn, 70);
        class_3218 flat = new class_3218("minecraft:flat", new class_2794(), config, spawn, 70);
        MinecraftServer server = new MinecraftServer(dir, overworld, flat);
        class_3222 steve = new class_3222(server, "Steve", overworld, 40, 70, 40, class_1934.field_9215);
        class_3222 alex = new class_3222(server, "Alex", overworld, -40, 70, -40, class_1934.field_9215);
        server.method_3760().method_14571().addAll(List.of(steve, alex));

        run(server, "reworld 9");
        tickUntil(server, "Regenerando mundo... (seed 9)");
        // Alex leaves mid-run, after the start already made him a spectator.
        alex.disconnect();
        tickUntil(server, "¡Mundo regenerado! Seed: 9");

        assertEquals(9, overworld.method_14178().field_17254.noiseConfig().seed());
        // The flat world keeps its seed-3 config while the overworld's is replaced.
        assertEquals(config, flat.method_14178().field_17254.noiseConfig());
        assertEquals(class_1934.field_9215, mode(steve));
        // The disconnected Alex stays as the start left him: spectator at y 400, with his x
        // unchanged.
        assertEquals(List.of(class_1934.field_9219, -40.0, 400.0), List.of(mode(alex), alex.method_23317(), alex.y()));
    }

    /** A server over a world with data in every dimension, player data and maybe a level.dat with seed 5. */
    private MinecraftServer server(boolean levelDat, String... players) throws IOException {
        // Each folder gets a file inside a subfolder, so clearing must remove nested content too.
        for (String data : List.of("region", "entities", "poi", "DIM-1/region", "DIM-1/entities", "DIM-1/poi",
                "DIM1/region", "DIM1/entities", "DIM1/poi", "playerdata")) {
            Files.createDirectories(dir.resolve(data).resolve("sub"));
            Files.writeString(dir.resolve(data).resolve("sub/r.0.0.mca"), "data");
        }
        Files.writeString(dir.resolve("playerdata/steve.dat"), "player");
        if (levelDat)
            writeLevelData(CompoundBinaryTag.builder()
                    .put("WorldGenSettings", CompoundBinaryTag.builder().putLong("seed", 5).build()).build());
        return Main.newServer(dir, players);
    }

    private void writeLevelData(CompoundBinaryTag data) throws IOException {
        // The layout the tests read back: gzip NBT whose root holds the level under Data.
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("Data", data).build(), dir.resolve("level.dat"),
                BinaryTagIO.Compression.GZIP);
    }

    private CompoundBinaryTag levelData() throws IOException {
        return BinaryTagIO.unlimitedReader().read(dir.resolve("level.dat"), BinaryTagIO.Compression.GZIP)
                .getCompound("Data");
    }

    private static class_1934 mode(class_3222 player) {
        return player.field_13974.method_14257();
    }

    private static int run(MinecraftServer server, String command) throws CommandSyntaxException {
        // Permission level 4, the highest operator level, unlike the level-0 source that is
        // refused.
        return server.getCommandDispatcher().execute(command, new class_2168(server, 4));
    }

    /** Ticks, giving the worker thread time, until the console shows the line; the run must end within 2000 ticks. */
    private static void tickUntil(MinecraftServer server, String line) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            // Checked before ticking, so a line already shown returns with no further tick.
            if (server.console.stream().anyMatch(l -> l.contains(line)))
                return;
            server.tick();
            // The millisecond pause lets the worker thread progress between ticks.
            Thread.sleep(1);
        }
        fail("no line '" + line + "' in " + server.console);
    }

    private void assertDataDeleted() throws IOException {
        for (String data : List.of("region", "entities", "poi"))
            for (String dim : List.of("", "DIM-1/", "DIM1/"))
                try (Stream<Path> files = Files.list(dir.resolve(dim + data))) {
                    assertEquals(0, files.count(), dim + data);
                }
    }

    private static void assertNoiseSeeds(MinecraftServer server, long seed) {
        for (class_3218 world : server.method_3738()) {
            // Every world must carry the expected seed and have saving re-enabled.
            assertEquals(seed, world.method_14178().field_17254.noiseConfig().seed(), world.key());
            assertFalse(world.savingDisabled(), world.key());
        }
    }
}
