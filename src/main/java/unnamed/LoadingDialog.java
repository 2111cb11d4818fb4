/*
 * Shows the loading layout; a touch outside the dialog does not dismiss it.
 */
package unnamed;

import android.content.Context;

import com.byteclub.rocket.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
