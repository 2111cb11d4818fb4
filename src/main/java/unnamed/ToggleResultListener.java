package unnamed;

/** Outcome of a favourite toggle: success, the line id, and the favourite state to show. */
public interface ToggleResultListener {
    void onToggled(boolean success, int id, boolean state);
}
