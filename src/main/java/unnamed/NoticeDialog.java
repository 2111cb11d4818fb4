/*
 * Shows the given text in the notice layout with OK and cancel buttons, mapped to the callback's
 * onConfirm and onCancel. A null callback leaves both buttons without a handler.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class NoticeDialog extends BaseDialog {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public NoticeDialog(Context context, String content, Callback callback) {
        super(context, R.layout.dialog_notice);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        button(R.id.dialog_ok, callback == null ? null : callback::onConfirm);
        button(R.id.dialog_cancel, callback == null ? null : callback::onCancel);
    }
}
