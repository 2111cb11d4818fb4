package de.blinkt.openvpn;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.blinkt.openvpn.activities.HomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the stub server, HomeActivity launched as the launcher does, the screen's
 * texts printed once the first answers are shown, and its picture saved as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppHost {
    @Test
    public void start() throws Exception {
        HomeActivity home = launchHome();
        View root = home.getWindow().getDecorView();
        System.out.println("== HomeActivity ==\n" + texts(root));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== " + dialog.getClass().getSimpleName() + " ==\n" + texts(dialog.getWindow().getDecorView()));
            }
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/home.png");
    }
}
