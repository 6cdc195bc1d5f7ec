/* One match of a pattern in a text; groupValues is filled with a MatchGroups on first use. */
package unnamed;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class RegexMatch {
    public final MatchResult result;
    public final String input;
    public Object groupValues;

    public RegexMatch(Matcher matcher, String input) {
        this.result = matcher.toMatchResult();
        this.input = input;
    }
}
