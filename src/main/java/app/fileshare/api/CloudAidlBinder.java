package app.fileshare.api;

/**
 * Binding session with the cloud client that MultiFunctionAidlUtil keeps; it holds no state of its
 * own and is dropped on release.
 */
public class CloudAidlBinder {
}
