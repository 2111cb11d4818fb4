package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.byteclub.rocket.R;

public class ConnectFailedDialog extends Dialog {
    public interface Callback {
        void onConfirm();
    }

    public ConnectFailedDialog(Context context, Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connect_failed);
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
    }
}
