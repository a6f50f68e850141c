package web.bridge;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fenvetec.NSDLAuthenticationActivity;

/**
 * Added to the portal's WebView as "Android".
 */
public class JsBridge {

    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    /**
     * Called by the page to open the NSDL authentication screen at the given url.
     */
    @JavascriptInterface
    public void openNsdlAuthentication(String url) {
        Intent intent = new Intent(context, NSDLAuthenticationActivity.class);
        intent.putExtra("nsdl-url", url);
        context.startActivity(intent);
    }
}
