// Stand-in for the game's NBT file I/O: gzip-compressed NBT files through adventure-nbt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class class_2507 {
    public static class_2487 method_30613(Path path, class_2505 unlimited) throws IOException {
        return new class_2487(BinaryTagIO.unlimitedReader().read(path, BinaryTagIO.Compression.GZIP));
    }

    public static void method_30614(class_2487 compound, Path path) throws IOException {
        BinaryTagIO.writer().write(compound.tag, path, BinaryTagIO.Compression.GZIP);
    }
}
