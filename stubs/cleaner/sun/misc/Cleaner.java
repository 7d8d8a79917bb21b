/*
 * Stand-in for the JDK 8 class sun.misc.Cleaner, which later JDKs no longer ship. It runs its
 * action through java.lang.ref.Cleaner once the referent is phantom reachable. Compiled on its own
 * and added to the module jdk.unsupported with --patch-module.
 */
package sun.misc;

public final class Cleaner {

    private static final java.lang.ref.Cleaner CLEANER = java.lang.ref.Cleaner.create();

    private Cleaner() { }

    public static Cleaner create(Object referent, Runnable action) {
        CLEANER.register(referent, action);
        return new Cleaner();
    }
}
