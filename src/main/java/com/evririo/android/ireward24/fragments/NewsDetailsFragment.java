/*
 * Shows one news item passed in the arguments bundle under "news": its image, title, lead and HTML
 * content. afterViews fills the views once they are injected, the footer is set up again on each
 * resume, and a Flurry session covers onStart to onStop.
 */
package com.evririo.android.ireward24.fragments;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.News;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_news_details")
public class NewsDetailsFragment extends Fragment {
	
	@ViewById
	protected ImageView newsImage;
	@ViewById
    protected TextView newsTitle;
	@ViewById
	protected TextView newsContent;
	@ViewById
	protected TextView newsLead2;
	
	protected News news = null;
	
	@Override
    public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
    }

	@Override
    public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(getActivity());
	    
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// setting up footer
        FooterSettings.setupFooter(getActivity());
    }
    
    @SuppressWarnings("deprecation")
	@AfterViews
    public void afterViews() {
    	// Requires an arguments bundle; if it has no "news" entry, all views stay empty.
    	news = (News) getArguments().getSerializable("news");
    	if (news != null) {
    		// Images are cached on disk only, not in memory.
    		DisplayImageOptions opts = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.build();
    		ImageLoader.getInstance().displayImage(news.getImageUrl(), newsImage, opts);
    		newsTitle.setText(news.getTitle());
    		newsLead2.setText(news.getLead());
    		newsLead2.setMovementMethod(LinkMovementMethod.getInstance());
    		
    		// Content is rendered from HTML, and LinkMovementMethod makes its links, like those in
    		// the lead, respond to taps.
    		newsContent.setText(Html.fromHtml(news.getContent()));
    		newsContent.setMovementMethod(LinkMovementMethod.getInstance());
    	}
    } 
}
