package unnamed;

/** Stops the VPN when the free time ran out. */
public class StopEvent {
}
