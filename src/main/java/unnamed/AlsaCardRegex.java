/* The ALSA card pattern: "card" with an optional "=", then the card number as group 1. */
package unnamed;

import java.util.regex.Pattern;

public final class AlsaCardRegex {
    public final Pattern pattern = Pattern.compile("card=?(\\d+)");
}
