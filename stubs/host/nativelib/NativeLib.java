/*
 * Stand-in for the game's native library (C++, not in this repository): every Java `native` call
 * lands here through the shadows beside this file. Each call is printed on one line
 * ("native nativeSetVersion 404") and kept, in order, for the tests to read.
 */
package nativelib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeLib {
    /** Every call received, as "name arg arg ...". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private NativeLib() {}

    static void receive(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) {
            sb.append(' ').append(a instanceof byte[] ? new String((byte[]) a, StandardCharsets.UTF_8) : a);
        }
        String line = sb.toString();
        calls.add(line);
        System.out.println("native " + line);
    }

    /** The calls received whose line starts with the given name, in order. */
    public static List<String> of(String name) {
        List<String> out = new ArrayList<>();
        synchronized (calls) {
            for (String c : calls) {
                if (c.equals(name) || c.startsWith(name + " ")) out.add(c);
            }
        }
        return out;
    }
}
