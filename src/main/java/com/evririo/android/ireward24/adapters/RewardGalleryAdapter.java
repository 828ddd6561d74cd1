/*
 * Feeds a ViewPager with one page per Reward: a remotely loaded image and an overlay that holds
 * the award name, points and HTML description. instantiateItem builds a page, hides fields whose
 * strings are null or empty, and gives the overlay a click listener that records it in
 * currentOverlay and toggles it. expand and collapse animate the overlay's height between a 135 dp
 * collapsed height and screenHeight, over one millisecond per dp of travel, then rotate the arrow
 * view. The list, inflater, activity and both heights are set once in the constructor and shared
 * by every page.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Reward;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class RewardGalleryAdapter extends PagerAdapter {

	private ArrayList<Reward> rewards;
	private LayoutInflater inflater;
	private ActionBarActivity ctx;
	
	private int screenHeight, initialOverlayHeight;
	/**
	 * Holds the overlay most recently clicked on any page; it is replaced on each click and stays
	 * null until the first click.
	 */
	private RelativeLayout currentOverlay = null;

	public RewardGalleryAdapter(ActionBarActivity ctx, ArrayList<Reward> rewards, int screenHeight) {
		this.rewards = rewards;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
		
		this.screenHeight = screenHeight;
		
		// 135 dp in pixels, truncated by the cast; at density 2.0 this is 270 px.
		this.initialOverlayHeight = (int)((135.0)*ctx.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {

		return rewards.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final Reward currentReward = rewards.get(position);

		View view = inflater.inflate(R.layout.reward_gallery_item, null);

		final ImageView image = (ImageView) view.findViewById(R.id.rewardImage);
		image.setTag(position);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// Disc cache only, so a rebuilt page reloads its image from disc rather than from memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false)
				.build();

		ImageLoader.getInstance().displayImage(currentReward.getImageUrl(), image, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Only the spinner is hidden on failure; the image view keeps the
						// visibility the layout gave it.
						progressBar.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);

						image.setImageBitmap(loadedImage);
						image.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		// A flag turns false when its field is hidden; isLinkVisible takes part in the visibility
		// test below.
		boolean isNameVisible = true;
		boolean isPriceVisible = true;
		boolean isDescVisible = true;
		boolean isLinkVisible = true;
		
		TextView rewardName = (TextView) view.findViewById(R.id.rewardName);
		String name = currentReward.getAwardName();
		if (name != null && !name.isEmpty()) {
			rewardName.setText(name);
		} else {
			rewardName.setVisibility(View.GONE);
			isNameVisible = false;
		}

		TextView rewardPoints = (TextView) view.findViewById(R.id.rewardPoints);
		String points = currentReward.getPoints();
		if (points != null && !points.isEmpty()) {
			// The points value, a space, then the localized points label.
			String priceStr = points + " " + ctx.getString(R.string.itemDescription_points);
			rewardPoints.setText(priceStr);
		} else { 
			rewardPoints.setVisibility(View.GONE);
			// The icon next to the points is hidden along with the missing points text.
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
			isPriceVisible = false;
		}

		final TextView rewardDescription = (TextView) view.findViewById(R.id.rewardDescription);
		String desc = currentReward.getDescription();
		if (desc != null && !desc.isEmpty()) {
			// The description is parsed as HTML, so its markup is rendered rather than shown as
			// text.
			rewardDescription.setText(Html.fromHtml(desc));
		} else {
			rewardDescription.setVisibility(View.GONE);
			isDescVisible = false;
		}

        RelativeLayout overlay = (RelativeLayout) view.findViewById(R.id.overlay);
        
        // INVISIBLE, not GONE, keeps the overlay's space in the layout, and in that case no click
        // listener is attached.
        if ((isNameVisible || isPriceVisible || isDescVisible || isLinkVisible) == false) {
        	overlay.setVisibility(View.INVISIBLE);
        } else {
			overlay.setVisibility(View.VISIBLE);
			overlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View overlayView) {
					currentOverlay = (RelativeLayout) overlayView;
					View img = currentOverlay.findViewById(R.id.arrowUp);

					// Only a height exactly equal to screenHeight counts as expanded; any other
					// height, including one partway through an animation, starts expand from the
					// collapsed height.
					if (currentOverlay.getHeight() == screenHeight) {
						collapse(currentOverlay, img);
					} else {
						expand(currentOverlay, img);
					}
				}
			});
        }

		((ViewPager) container).addView(view, 0);

		// The page view itself is the key object that isViewFromObject and destroyItem later
		// receive.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == ((View) object);
	}

	/**
	 * Expand the overlay
	 * @param overlayView the overlay View
	 */
	public void expand(final View overlayView, final View img) {
		Animation a = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				
				 // The last frame is set to screenHeight exactly, so the equality test in onClick
				 // holds afterwards. Example: screenHeight 1600, collapsed 270, t 0.25 gives 270 +
				 // (int)(1330 * 0.25) = 602.
				 overlayView.getLayoutParams().height = interpolatedTime == 1
	        			 		? screenHeight
	        			 		: initialOverlayHeight + (int)((screenHeight - initialOverlayHeight)*interpolatedTime);
				 overlayView.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		final TextView rewardDescription = (TextView) overlayView.findViewById(R.id.rewardDescription);
		
		// With 1600 and 270 px at density 2.0 the animation lasts 1330 / 2.0 = 665 ms.
		a.setDuration((int)((screenHeight - initialOverlayHeight) / overlayView.getContext().getResources().getDisplayMetrics().density));
		
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				  Animation rotate = AnimationUtils.loadAnimation(ctx,R.anim.rotate_arrow_down_anim);
				  rotate.setFillAfter(true);
				  img.startAnimation(rotate);
				  
				  // The two-line ellipsized limit that collapse sets is lifted only after the
				  // overlay is fully open.
				  rewardDescription.setMaxLines(999);
				  rewardDescription.setEllipsize(null);
			}
		});
		
		overlayView.startAnimation(a);
	}

	/**
	 * Collapse the overlay
	 * @param overlayView the overlay View
	 */
	public void collapse(final View overlayView, final View img) {
		Animation a = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				
				 if(interpolatedTime == 1){
					 overlayView.getLayoutParams().height = initialOverlayHeight;
					 overlayView.requestLayout();
				 }else{
					 // At t 0.25 with 1600 and 270 px the height is 1600 - 332 = 1268; the last
					 // frame is set to the collapsed height exactly.
					 overlayView.getLayoutParams().height = screenHeight - (int)((screenHeight - initialOverlayHeight)*interpolatedTime);
					 overlayView.requestLayout();
				 }
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		final TextView rewardDescription = (TextView) overlayView.findViewById(R.id.rewardDescription);
		a.setDuration((int)((screenHeight - initialOverlayHeight) / overlayView.getContext().getResources().getDisplayMetrics().density));
		
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The description is truncated when collapsing begins, so the text shortens before
				// the overlay shrinks.
				rewardDescription.setMaxLines(2);
				rewardDescription.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				 Animation rotate = AnimationUtils.loadAnimation(ctx,R.anim.rotate_arrow_up_anim);
				  rotate.setFillAfter(true);
				  img.startAnimation(rotate);
			}
		});
		
		overlayView.startAnimation(a);
	}
}
