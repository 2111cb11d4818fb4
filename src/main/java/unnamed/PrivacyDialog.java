/*
 * Asks for privacy consent: OK calls onAgree and cancel calls onRefuse, and a null listener leaves
 * both buttons without a handler.
 */
package unnamed;

import android.content.Context;

import com.byteclub.rocket.R;

public class PrivacyDialog extends BaseDialog {
    public interface Listener {
        void onAgree();

        void onRefuse();
    }

    public PrivacyDialog(Context context, Listener listener) {
        super(context, R.layout.dialog_privacy);
        // Only an explicit answer closes it
        setCancelable(false);
        button(R.id.dialog_ok, listener == null ? null : listener::onAgree);
        button(R.id.dialog_cancel, listener == null ? null : listener::onRefuse);
    }
}
