/*
 * Shows the update text with update and cancel buttons mapped to the listener. When force is set,
 * the cancel button is hidden and back presses or outside touches no longer close the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class UpdateDialog extends BaseDialog {
    public interface Listener {
        void onUpdate();

        void onCancel();
    }

    public UpdateDialog(Context context, String content, boolean force, Listener listener) {
        super(context, R.layout.dialog_update);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        button(R.id.dialog_ok, listener == null ? null : listener::onUpdate);
        // button returns the view it wired, which lets the forced case hide it.
        View cancelButton = button(R.id.dialog_cancel, listener == null ? null : listener::onCancel);
        // A forced update offers no way around it
        if (force) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }
    }
}
