/*
 * Shows the connection-failed layout; its OK button runs the callback's onConfirm, and a null
 * callback leaves the button without a handler.
 */
package unnamed;

import android.content.Context;

import com.byteclub.rocket.R;

public class ConnectFailedDialog extends BaseDialog {
    public interface Callback {
        void onConfirm();
    }

    public ConnectFailedDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_connect_failed);
        button(R.id.dialog_ok, callback == null ? null : callback::onConfirm);
    }
}
