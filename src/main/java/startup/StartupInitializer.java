package startup;

/**
 * Start-up step that NotesApplication.onCreate runs after StatsReporter.init. Nothing in the
 * sources tells what it set up, and every other start-up task is called there by name, so it has
 * no work of its own.
 */
public class StartupInitializer {
    private StartupInitializer() {
    }

    public static void init() {
    }
}
