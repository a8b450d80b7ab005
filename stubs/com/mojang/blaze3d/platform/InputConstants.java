// Stand-in for Mojang's InputConstants (blaze3d): named keyboard/mouse keys with GLFW codes (SRG member names).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> KEYSYMS = new HashMap<>();

    public static final Key f_84822_ = new Key("key.keyboard.unknown");

    static {
        String named = "32 space 39 apostrophe 44 comma 45 minus 46 period 47 slash 59 semicolon 61 equal"
                + " 91 left.bracket 92 backslash 93 right.bracket 96 grave.accent 161 world.1 162 world.2"
                + " 256 escape 257 enter 258 tab 259 backspace 260 insert 261 delete 262 right 263 left 264 down"
                + " 265 up 266 page.up 267 page.down 268 home 269 end 280 caps.lock 281 scroll.lock 282 num.lock"
                + " 283 print.screen 284 pause 330 keypad.decimal 331 keypad.divide 332 keypad.multiply"
                + " 333 keypad.subtract 334 keypad.add 335 keypad.enter 336 keypad.equal 340 left.shift"
                + " 341 left.control 342 left.alt 343 left.win 344 right.shift 345 right.control 346 right.alt"
                + " 347 right.win 348 menu";
        String[] parts = named.split(" ");
        for (int i = 0; i < parts.length; i += 2) {
            keysym(Integer.parseInt(parts[i]), parts[i + 1]);
        }
        for (int i = 0; i < 10; i++) {
            keysym(48 + i, String.valueOf(i));
            keysym(320 + i, "keypad." + i);
        }
        for (char c = 'a'; c <= 'z'; c++) keysym(65 + c - 'a', String.valueOf(c));
        for (int i = 1; i <= 25; i++) keysym(289 + i, "f" + i);
        String[] buttons = {"left", "right", "middle"};
        for (int i = 0; i < 8; i++) {
            new Key("key.mouse." + (i < 3 ? buttons[i] : String.valueOf(i + 1)));
        }
    }

    private InputConstants() {
    }

    private static void keysym(int code, String name) { KEYSYMS.put(code, new Key("key.keyboard." + name)); }

    // Key for a name like "key.keyboard.r"; unknown names are rejected.
    public static Key m_84851_(String name) {
        // Only names registered in the static block resolve; Minecraft's lookup also turns a
        // prefixed numeric name into a key instead of throwing.
        Key key = BY_NAME.get(name);
        if (key == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return key;
    }

    // Stand-in: keyboard key for a GLFW key code (UNKNOWN for codes without a name).
    public static Key keyboard(int code) { return KEYSYMS.getOrDefault(code, f_84822_); }

    /**
     * Carries only a name, where Minecraft's key also holds its input type and numeric code.
     */
    public static final class Key {
        private final String name;

        private Key(String name) {
            this.name = name;
            BY_NAME.put(name, this);
        }

        public String m_84874_() { return name; }

        @Override
        public String toString() { return name; }
    }
}
