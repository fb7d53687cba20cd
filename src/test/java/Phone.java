import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the game in MicroEmulator with no window, as the phone starts it (AppLink),
// presses its keys and reads the running game's classes through the MIDlet's class loader.
public final class Phone {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int FIRE = -5;
    private static ClassLoader loader;

    // Starts the MIDlet and waits for the title screen; the save store is kept between starts of one test class.
    public static void start() throws Exception {
        // The previous MIDlet is kept so the wait below ends only on a new one, not on one left
        // from an earlier start.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--quiet", "--rms", "file", "AppLink"});
        await(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("AppLink"), 10);
        // Classes must come from the MIDlet's class loader, because a copy of the same name loaded
        // by the test's class path is a different class with its own statics.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        await(() -> top() != null && top().getClass().getName().equals("GameMain") && (Integer) get(top(), "state") == 4, 40);
    }

    // A fresh phone: no save store yet.
    public static void wipe() {
        // With "--rms file" the store lives under this directory, so deleting it leaves no saved
        // data.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            tap(key);
            // Each key gets time to be handled before the next one arrives.
            Thread.sleep(250);
        }
    }

    // A key, with no pause after it.
    public static void tap(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    // The screen on top of GameCanvas's stack.
    public static Object top() {
        // Any reflection failure, such as a class not loaded yet, reads as no screen, so await
        // keeps polling instead of failing.
        try {
            Object[] stack = (Object[]) get(cls("GameCanvas"), "screenStack");
            int size = (Integer) get(cls("GameCanvas"), "stackSize");
            return stack == null || size == 0 ? null : stack[size - 1];
        } catch (Exception e) {
            return null;
        }
    }

    public static String topName() {
        Object top = top();
        return top == null ? "" : top.getClass().getName();
    }

    // Waits for the screen of that class on top of the stack.
    public static Object awaitTop(String name) throws Exception {
        await(() -> topName().equals(name), 10);
        return top();
    }

    public static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    // A field of an object, or a static one of a class.
    public static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // getDeclaredField sees only the class's own fields, so superclasses are searched
                // in turn. set does not search them.
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    // Calls a method, of an object or a static one of a class, by its name and the arguments it takes.
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            // Overloads are picked by argument count only. When invoke throws
            // IllegalArgumentException the types don't fit, so the next method of that name is
            // tried. An IllegalArgumentException thrown inside the called method arrives wrapped
            // in InvocationTargetException and is not swallowed here.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (IllegalArgumentException e) {
                    // Another method of that name takes these arguments.
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static String text(int id) throws Exception {
        return (String) call(cls("TextRenderer"), "getText", id);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(Condition condition, int seconds) throws Exception {
        // 1000L keeps the product a long, so a large timeout cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
