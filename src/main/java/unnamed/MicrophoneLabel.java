/* The microphone chip's text with its background and text colours. */
package unnamed;

public final class MicrophoneLabel {
    public final String text;
    public final Integer colorRes;
    public final Integer tintRes;

    public MicrophoneLabel(String text, Integer colorRes, Integer tintRes) {
        this.text = text;
        this.colorRes = colorRes;
        this.tintRes = tintRes;
    }
}
