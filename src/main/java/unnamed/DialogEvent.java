/*
 * Immutable event that carries one message string, which getMessage returns as given.
 */
package unnamed;

public class DialogEvent {
    private final String message;

    public DialogEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
