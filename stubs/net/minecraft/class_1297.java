// Stand-in for Minecraft's Entity (class_1297): what runs a command, when it is not the console.
package net.minecraft;

public abstract class class_1297 {
}
