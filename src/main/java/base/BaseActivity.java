/*
 * The base class for AppCompat activities. setToolbar installs a Toolbar as the support action
 * bar, and findCachedView remembers findViewById results by id.
 */
package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An activity whose toolbar is its action bar, with the same view cache as the other activities.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Keyed by view id, it keeps every view found so far. Nothing here ever removes an entry.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void setToolbar(Toolbar toolbar) {
        this.setSupportActionBar(toolbar);
    }

    /**
     * Hits skip findViewById, and misses return null without being cached.
     */
    public View findCachedView(int id) {
        View cached = this.viewCache.get(id);
        if (cached == null) {
            // Looks up the id through the AppCompat delegate, which searches the content view that
            // AppCompat manages.
            cached = this.getDelegate().findViewById(id);
            if (cached == null) {
                return null;
            }
            this.viewCache.put(id, cached);
        }
        return cached;
    }
}
