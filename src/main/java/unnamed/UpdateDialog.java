package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.byteclub.rocket.R;

public class UpdateDialog extends Dialog {
    public interface Listener {
        void onUpdate();

        void onCancel();
    }

    public UpdateDialog(Context context, String content, boolean force, Listener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onUpdate();
            }
        });
        View cancelButton = findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        // A forced update offers no way around it
        if (force) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }
    }
}
