package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class ConfirmDialog extends Dialog {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, String msg, String ok, String cancel, boolean cancelable, Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_message)).setText(msg);
        Button okButton = findViewById(R.id.dialog_ok);
        okButton.setText(ok);
        okButton.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        Button cancelButton = findViewById(R.id.dialog_cancel);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
    }
}
