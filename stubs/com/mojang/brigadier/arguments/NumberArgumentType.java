// Part of the Brigadier stand-in: a number argument within its bounds, as IntegerArgumentType and FloatArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

abstract class NumberArgumentType<T extends Comparable<T>> implements ArgumentType<T> {
    private final String kind;
    private final T minimum;
    private final T maximum;

    NumberArgumentType(String kind, T minimum, T maximum) {
        this.kind = kind;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    abstract T number(String word);

    @Override
    public T parse(String word) throws CommandSyntaxException {
        T value;
        try {
            value = number(word);
        } catch (NumberFormatException e) {
            // An empty word also lands here, where Brigadier instead reports an expected number.
            throw new CommandSyntaxException(() -> "Invalid " + kind.toLowerCase() + " '" + word + "'");
        }
        if (value.compareTo(minimum) < 0) {
            throw new CommandSyntaxException(() -> kind + " must not be less than " + minimum + ", found " + value);
        }
        if (value.compareTo(maximum) > 0) {
            throw new CommandSyntaxException(() -> kind + " must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
