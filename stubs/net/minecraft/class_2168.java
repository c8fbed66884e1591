// Stand-in for the game's command source: shows chat text to whoever typed the command.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public record class_2168(Consumer<String> chat) {
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        chat.accept(text.get().text());
    }
}
