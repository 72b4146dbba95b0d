// Stand-in for Brigadier's FloatArgumentType: a number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType extends NumberArgumentType<Float> {
    private FloatArgumentType(float minimum, float maximum) {
        super("Float", minimum, maximum);
    }

    public static FloatArgumentType floatArg(float min) {
        return floatArg(min, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    Float number(String word) {
        // Float.parseFloat also takes 1e3 or 2f, which Brigadier's reader rejects.
        return Float.parseFloat(word);
    }
}
