// Stand-in for the game's NBT compound, on adventure-nbt's compound tag.
package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_2487 {
    CompoundBinaryTag tag;

    class_2487(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /** The compound under the key, or an empty one. */
    public class_2487 method_68568(String key) {
        return new class_2487(tag.getCompound(key));
    }

    public boolean method_10545(String key) {
        return tag.get(key) != null;
    }

    public void method_10544(String key, long value) {
        tag = tag.putLong(key, value);
    }

    public void method_10566(String key, class_2487 value) {
        tag = tag.put(key, value.tag);
    }
}
