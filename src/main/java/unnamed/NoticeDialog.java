package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class NoticeDialog extends Dialog {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public NoticeDialog(Context context, String content, Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
    }
}
