package app.task;

/**
 * Holds the app-open ad listener type that AppOpenAdTask hands to the loader.
 */
public abstract class AppOpenAdLoader {
    /**
     * Has no members of its own. AppOpenAdTask passes its subclass to the loader.
     */
    public abstract static class AppOpenAdListener {
    }
}
