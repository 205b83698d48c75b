// Stand-in for Minecraft's Component and MutableComponent: a text with a colour.
package net.minecraft.network.chat;

public final class Component {
    private final StringBuilder text;
    private int color = -1;

    private Component(String text) {
        this.text = new StringBuilder(text);
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /**
     * The sibling's text is merged into this text and its colour dropped, where Minecraft keeps
     * siblings with their own style.
     */
    public Component append(Component sibling) {
        text.append(sibling.text);
        return this;
    }

    public Component withColor(int color) {
        this.color = color;
        return this;
    }

    public Component copy() {
        return literal(getString()).withColor(color);
    }

    public String getString() {
        return text.toString();
    }
}
