/*
 * Mutable event holding a page number, which stays 0 until setPage assigns one.
 */
package unnamed;

public class SwitchPageEvent {
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
