/*
 * Carries membership fields that are set one by one; a fresh instance holds null end times and
 * level 0 until the setters run.
 */
package unnamed;

/** Membership data refreshed from the server. */
public class UserStatusEvent {
    private String endTime;
    private String svipEndTime;
    private int level;

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSvipEndTime(String svipEndTime) {
        this.svipEndTime = svipEndTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
