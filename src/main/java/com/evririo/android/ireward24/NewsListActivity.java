/*
 * Shows a news list fragment inside the shared activity_main layout. Only the "newsId" extra from
 * the launching intent is passed to the fragment as its arguments. On creation the action bar is
 * set up through ActionBarSettings. The RequestData and UserSession contexts are initialised if
 * RequestData has none, and the fragment is then handed to FragmentLoader. Up returns to the
 * manifest parent, and destroying the activity empties the image loader's memory cache.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.NewsListFragment_;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class NewsListActivity extends ActionBarActivity {

    /**
     * Stays null unless the intent carries "newsId"; its nullness decides which
     * FragmentLoader.load overload runs.
     */
    private Bundle extra = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();

        Bundle bundle = this.getIntent().getExtras();


        // Skipped when RequestData already holds a context, so a context set earlier is not
        // replaced.
        if (!RequestData.isContextInitialized()) {
            RequestData.setContext(NewsListActivity.this);
            UserSession.setContext(NewsListActivity.this);
        }

        // Copies only the "newsId" string into a fresh Bundle; any other intent extras are not
        // passed on.
        if (bundle != null && bundle.containsKey("newsId")) {
            extra = new Bundle();
            extra.putString("newsId", bundle.getString("newsId"));
        }

        if (extra != null) {
            FragmentLoader.load(new NewsListFragment_(), NewsListActivity.this, extra);
        } else {
            FragmentLoader.load(new NewsListFragment_(), NewsListActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // The placeholder item is disabled so tapping it does nothing.
        menu.findItem(R.id.emptyMenuItem).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance and drops the
                // activities above it instead of stacking a new copy.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Any other item goes to the superclass, and its return value is passed back.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Empties the process-wide ImageLoader memory cache before the superclass tears the
        // activity down.
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }
}
