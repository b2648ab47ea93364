// Stand-in for Fabric API's command registration event, fired when MinecraftServer builds its dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.server.MinecraftServer;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    /**
     * Fabric passes a command registry access here; this stub passes MinecraftServer.Registries
     * instead.
     */
    void register(CommandDispatcher<class_2168> dispatcher, MinecraftServer.Registries registryAccess,
            class_2170.Environment environment);
}
