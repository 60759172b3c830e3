// Stand-in for the AdvancedWebView library (not on Maven Central): only the Listener that the activity implements.
package im.delight.android.webview;

import android.graphics.Bitmap;

/**
 * Plain class here, unlike the library's, which extends WebView.
 */
public class AdvancedWebView {
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }
}
