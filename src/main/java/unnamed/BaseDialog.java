package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A plain dialog of its own layout, without a title; its buttons close it before they act. */
public abstract class BaseDialog extends Dialog {
    protected BaseDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }

    /** The button of this id closes the dialog, then runs the action when there is one. */
    protected <T extends View> T button(int id, Runnable action) {
        T button = findViewById(id);
        button.setOnClickListener(v -> {
            dismiss();
            if (action != null) {
                action.run();
            }
        });
        return button;
    }
}
