package org.callarel.reworld.mixin;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Acceso al flag que desactiva los guardados del mundo. */
@Mixin(class_3218.class)
public interface ServerWorldAccessor {
    /**
     * Whoever sets this true must set it back; the tests expect false after every run.
     */
    @Accessor
    void setSavingDisabled(boolean savingDisabled);
}
