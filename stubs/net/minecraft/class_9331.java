// Stand-in for Minecraft's ComponentType (class_9331): the key of a data component of type T.
package net.minecraft;

public final class class_9331<T> {
}
