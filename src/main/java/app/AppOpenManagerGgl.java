package app;

/**
 * Screens that leave the app for a moment (update flow, billing, share, permission prompts) clear
 * this flag so that coming back does not count as an app open.
 */
public class AppOpenManagerGgl {
    public static boolean isAppOpenAllowed = true;
}
