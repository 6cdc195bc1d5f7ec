/* A screen that redraws its status when told to. */
package unnamed;

public interface StatusRefresher {
    void refresh();
}
