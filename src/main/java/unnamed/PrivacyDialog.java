package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.byteclub.rocket.R;

public class PrivacyDialog extends Dialog {
    public interface Listener {
        void onAgree();

        void onRefuse();
    }

    public PrivacyDialog(Context context, Listener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Only an explicit answer closes it
        setCancelable(false);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRefuse();
            }
        });
    }
}
