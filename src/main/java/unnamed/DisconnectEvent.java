package unnamed;

/** Asks the home tab to stop the running VPN. */
public class DisconnectEvent {
}
