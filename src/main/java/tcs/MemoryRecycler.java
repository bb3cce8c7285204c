package tcs;

/**
 * Releases memory held by objects a screen has let go of, before the caller's GC request.
 */
public class MemoryRecycler {

    public static void recycle(String tag) {
        // This runs pending finalizers so their objects can be freed by the GC that follows.
        System.runFinalization();
    }
}
