/*
 * Handles clicks for two screens and picks the action from the kind set at construction. The
 * AboutActivity constructor takes a kind from the caller, while the WebViewActivity constructor
 * fixes kind to 4, which falls to the default branch. Kinds 1 and 2 open WebViewActivity with a
 * page address in the "extra web page" extra. Kind 3 starts an email compose intent. Kind 0 and
 * the default branch send a back press to the owning activity's dispatcher.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pribefen.lordoftheringsringtones.AboutActivity;
import com.pribefen.lordoftheringsringtones.WebViewActivity;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick, so it must match the owner's type, because each branch casts
     * owner to the activity it expects.
     */
    public final int kind;
    public final Object owner;

    public ActionClickListener(AboutActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    public ActionClickListener(WebViewActivity activity) {
        this.kind = 4;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                Activity about = (AboutActivity) owner;
                final Intent privacyPolicyIntent = new Intent(about, WebViewActivity.class);
                privacyPolicyIntent.putExtra("extra web page", "https://legal.example/privacy-policy");
                about.startActivity(privacyPolicyIntent);
                break;
            case 2:
                Activity about2 = (AboutActivity) owner;
                final Intent termsIntent = new Intent(about2, WebViewActivity.class);
                termsIntent.putExtra("extra web page", "https://legal.example/terms-and-conditions");
                about2.startActivity(termsIntent);
                break;
            case 3:
                Context about3 = (AboutActivity) owner;
                String[] addresses = new String[]{"info@app-contact.example"};
                final Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", addresses);
                intent.putExtra("android.intent.extra.SUBJECT", "");
                // Starts the compose screen only when some app resolves the SENDTO intent, so with
                // no email app the click does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(about3.getPackageManager()) != null) {
                    about3.startActivity(intent);
                }
                break;
            case 0:
                AboutActivity about4 = (AboutActivity) owner;
                about4.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                WebViewActivity webview = (WebViewActivity) owner;
                webview.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
