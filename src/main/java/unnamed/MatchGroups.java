/* The group values of a RegexMatch; a group that took no part in the match reads as "". */
package unnamed;

public final class MatchGroups {
    public final RegexMatch match;

    public MatchGroups(RegexMatch match) {
        this.match = match;
    }

    public String get(int index) {
        String value = match.result.group(index);
        return value == null ? "" : value;
    }
}
