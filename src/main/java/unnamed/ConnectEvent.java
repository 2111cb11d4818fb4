package unnamed;

/** Asks the home tab to connect the current line. */
public class ConnectEvent {
}
