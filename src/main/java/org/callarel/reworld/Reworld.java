package org.callarel.reworld;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point de Reworld.
 * Registra el manejador global de tick y expone utilidades para que
 * otros archivos (ReworldCommand) puedan añadir tareas por tick.
 */
public class Reworld implements ModInitializer {
    public static final String MOD_ID = "reworld";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Tareas que se ejecutan cada tick del servidor.
    // Si una tarea devuelve false, se elimina de la lista.
    private static final List<BooleanSupplier> TICK_TASKS = new ArrayList<>();

    @Override
    public void onInitialize() {
        // Registrar comandos
        ReworldCommand.register();

        // Registrar el manejador de ticks del servidor (una sola vez)
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (TICK_TASKS.isEmpty())
                return;
            // Copiar para poder iterar y modificar a la vez
            List<BooleanSupplier> snapshot = new ArrayList<>(TICK_TASKS);
            List<BooleanSupplier> toRemove = new ArrayList<>();
            for (BooleanSupplier task : snapshot) {
                try {
                    if (!task.getAsBoolean()) {
                        toRemove.add(task);
                    }
                } catch (Exception e) {
                    LOGGER.error("[Reworld] Error en tick task", e);
                    toRemove.add(task);
                }
            }
            // removeAll drops every equal entry, so a task added twice leaves entirely once it
            // returns false for either copy.
            TICK_TASKS.removeAll(toRemove);
        });

        LOGGER.info("[Reworld] ¡Mod cargado! Usa /reworld o /remundo para regenerar el mundo.");
    }

    /**
     * Añade una tarea que se ejecutará una vez por tick del servidor.
     * La tarea debe devolver true para seguir activa o false para finalizar.
     */
    public static void addTickTask(BooleanSupplier task) {
        // The list is not synchronized, so this must be called on the server thread.
        TICK_TASKS.add(task);
    }
}
