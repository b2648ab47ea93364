// Stand-in for the game's server player: a position, a rotation and a game mode. It prints a line when its
// game mode changes and when it is teleported with no relative flags.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final InteractionManager field_13974 = new InteractionManager();
    private final MinecraftServer server;
    private final String name;
    private class_3218 world;
    private double x, y, z;
    private float yaw, pitch;
    private boolean disconnected;

    public class_3222(MinecraftServer server, String name, class_3218 world, double x, double y, double z,
            class_1934 gameMode) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        field_13974.gameMode = gameMode;
    }

    /**
     * Always the offline-mode UUID derived from the name, which the game uses only when the server
     * runs offline.
     */
    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean method_7336(class_1934 gameMode) {
        if (field_13974.gameMode == gameMode)
            return false;
        field_13974.gameMode = gameMode;
        server.say(name + " is now in " + gameMode + " mode");
        return true;
    }

    public double method_23317() {
        return x;
    }

    public double y() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /**
     * resetCamera is ignored here, whereas the game's player resets its camera to itself when it
     * is true.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags,
            float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = flags.contains(class_2709.field_12401) ? this.yaw + yaw : yaw;
        this.pitch = flags.contains(class_2709.field_12397) ? this.pitch + pitch : pitch;
        if (flags.isEmpty())
            server.say(String.format("Teleported %s to %s %.1f %.1f %.1f", name, world.key(), x, y, z));
        return true;
    }

    public boolean method_14239() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /** Holds the player's game mode. */
    public static final class InteractionManager {
        private class_1934 gameMode;

        public class_1934 method_14257() {
            return gameMode;
        }
    }
}
