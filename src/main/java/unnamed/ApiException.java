package unnamed;

/** A failed API call: the server's resultCode (or HTTP status / NETWORK / PARSE) and a message to show. */
public class ApiException extends Exception {
    public static final String NETWORK = "network";
    public static final String PARSE = "parse";

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
