/* Kind 1: request one permission (the input is its name); the result is whether it was granted. */
package unnamed;

public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }

    public String[] createRequest(Object input) {
        return new String[]{(String) input};
    }

    public Object parseResult(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == 0;
    }
}
