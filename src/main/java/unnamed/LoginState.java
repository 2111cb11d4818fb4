/*
 * A user is logged in when a non-empty token is stored. Privacy consent holds only while the
 * stored version_code equals the installed version code.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class LoginState {
    public static boolean isNotLoggedIn() {
        return TextUtils.isEmpty(PrefsStore.getString("token"));
    }

    public static boolean isPrivacyAgreed(Context context) {
        return PrefsStore.getInt("version_code") == ManifestMetaUtils.getVersionCode(context);
    }
}
