/*
 * Immutable event that carries one time string, which getTime returns as given.
 */
package unnamed;

public class ConnectTimeEvent {
    private final String time;

    public ConnectTimeEvent(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
