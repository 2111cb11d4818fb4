/*
 * The target file is named after the URL's last path segment inside dir. show() either hands an
 * existing file at that path straight to onInstallReady or starts a FileDownloader task. The
 * task's listener moves the bar and the percent text, then dismisses the dialog and reports
 * onFinished with the path or onFailed.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.byteclub.rocket.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/** Downloads url into dir while it is shown, with its progress. */
public class DownloadDialog extends BaseDialog {
    public interface Listener {
        void onFailed();

        void onFinished(String path);

        void onInstallReady(String path);
    }

    private final String path;
    private final String url;
    private final Listener listener;
    private final ProgressBar progressBar;
    private final TextView percentText;

    public DownloadDialog(Context context, String dir, String url, Listener listener) {
        super(context, R.layout.dialog_download);
        // Back presses and outside touches can't close the dialog while a download runs.
        setCancelable(false);
        this.url = url;
        this.listener = listener;
        // For example, a URL ending in /app.apk is saved as app.apk inside dir.
        this.path = new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath();
        progressBar = findViewById(R.id.dialog_progress);
        percentText = findViewById(R.id.dialog_percent);
    }

    private void setPercent(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    @Override
    public void show() {
        super.show();
        // FileDownloader writes to a temp file first, so a file at the path is a finished download
        if (new File(path).exists()) {
            dismiss();
            if (listener != null) {
                listener.onInstallReady(path);
            }
            return;
        }
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A non-positive total would make the division below fail, so in that case the bar
                // stays where it is.
                if (totalBytes > 0) {
                    // The multiply is done in long so that large files don't overflow int: 30 MB
                    // done of 60 MB gives 3,145,728,000 before the divide, and 50 after it.
                    setPercent((int) (soFarBytes * 100L / totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                setPercent(100);
                dismiss();
                if (listener != null) {
                    listener.onFinished(path);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                dismiss();
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }).start();
    }
}
