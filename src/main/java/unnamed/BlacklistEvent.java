package unnamed;

/** The server blocked this account (userCode "-1"). */
public class BlacklistEvent {
}
