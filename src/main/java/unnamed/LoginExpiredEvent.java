package unnamed;

/** The server says the login expired (resultCode "-1"). */
public class LoginExpiredEvent {
}
