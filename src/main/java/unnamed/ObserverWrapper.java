/* Delivers the result registered under a key to its callback, parsed by the contract. */
package unnamed;

public final class ObserverWrapper {
    public final ActivityRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;

    public ObserverWrapper(ActivityRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    public void deliver(int[] grantResults) {
        callback.onResult(contract.parseResult(grantResults));
    }
}
