/* Lifecycle states of an activity, in the order they are reached. */
package unnamed;

public enum LifecycleState { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }
