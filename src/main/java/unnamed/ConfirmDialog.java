/*
 * Shows a message with ok and cancel buttons from the dialog_confirm layout; each button closes
 * the dialog, then calls onConfirm or onCancel. cancelable decides whether back can close it, and
 * closing that way calls neither callback.
 */
package unnamed;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class ConfirmDialog extends BaseDialog {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, String msg, String ok, String cancel, boolean cancelable, Callback callback) {
        super(context, R.layout.dialog_confirm);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_message)).setText(msg);
        // With a null callback, both buttons only close the dialog.
        Button okButton = button(R.id.dialog_ok, callback == null ? null : callback::onConfirm);
        okButton.setText(ok);
        Button cancelButton = button(R.id.dialog_cancel, callback == null ? null : callback::onCancel);
        cancelButton.setText(cancel);
    }
}
