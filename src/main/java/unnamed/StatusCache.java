/* The last status the audio monitor was given; nothing fills it yet. */
package unnamed;

public final class StatusCache {
}
