package tcs;

/**
 * Whether the current launch shows the first-run guide (true) or the splash screen (false).
 */
public class GuideState {

    /**
     * This is static, so it lasts only for the process. It stays false until set.
     */
    public static boolean guideShown = false;
}
