// Stand-in for the game's chunk generator: no terrain is generated here.
package net.minecraft;

public class class_2794 {
}
