/* Launches the request registered under a key. */
package unnamed;

/**
 * Binds a registry key and its contract, so a caller launches with only the input.
 */
public final class RegisteredLauncher {
    public final ActivityRegistry registry;
    public final String key;
    public final ResultContract contract;

    public RegisteredLauncher(ActivityRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    /**
     * With a kind 1 contract the input is the permission name; the registry performs the request.
     */
    public void launch(Object input) {
        registry.launch(key, contract, input);
    }
}
