// Stand-in for the game's command source: who typed a command, their permission level and chat.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public record class_2168(int level, Consumer<String> chat) {
    public boolean method_9259(int required) {
        return level >= required;
    }

    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        chat.accept(text.get().text());
    }
}
