// Stand-in for the game's relative teleport flags: only the two the mod passes, relative pitch and relative yaw.
package net.minecraft;

public enum class_2709 {
    field_12397,
    field_12401
}
