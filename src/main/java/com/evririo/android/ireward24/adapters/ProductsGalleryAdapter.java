/*
 * Feeds a ViewPager with one page per Product, each page showing a remotely loaded image and an
 * overlay that holds the name, price, link and description. instantiateItem inflates a page,
 * starts the image load, hides each text view whose source string is null or empty, and attaches a
 * click listener that toggles the overlay. expand and collapse animate the overlay's layout height
 * between initialOverlayHeight and screenHeight, and rotate the arrow view once they finish. The
 * list, inflater, context and both heights are set once in the constructor and shared by every
 * page.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ProductsGalleryAdapter extends PagerAdapter {

	private ArrayList<Product> products;
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Heights in pixels: screenHeight is the fully expanded overlay height and the exact value the
	 * click handler tests for, and initialOverlayHeight is the collapsed height.
	 */
	private int screenHeight, initialOverlayHeight;

	public ProductsGalleryAdapter(ActionBarActivity activity, ArrayList<Product> products, int screenHeight) {
		this.products = products;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctx = activity;
		
		this.screenHeight = screenHeight;
		
		// 110 dp converted to pixels and truncated by the cast; at density 2.0 this is 220 px, at
		// 1.5 it is 165 px.
		initialOverlayHeight = (int)((110.0)*activity.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {

		return products.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final Product currentProduct = products.get(position);

		View view = inflater.inflate(R.layout.product_gallery_item, null);

		final ImageView image = (ImageView) view.findViewById(R.id.productImage);
		image.setTag(position);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// Cached on disc but not in memory, so a page that is rebuilt reads its image back from
		// disc instead of RAM.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false)
				.build();

		ImageLoader.getInstance().displayImage(currentProduct.getImageUrl(), image, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure only the spinner is removed; the image view keeps the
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

		// Each flag drops to false when its field is hidden, and the overlay is shown if at least
		// one flag stays true.
		boolean isNameVisible = true;
		boolean isPriceVisible = true;
		boolean isDescVisible = true;
		boolean isLinkVisible = true;
		
		TextView productName = (TextView) view.findViewById(R.id.productName);
		String name = currentProduct.getName();
		if (name != null && !name.isEmpty()) {
			productName.setText(name);
		} else {
			productName.setVisibility(View.GONE);
			isNameVisible = false;
		}

		TextView productPrice = (TextView) view.findViewById(R.id.productPrice);
		String price = currentProduct.getPrice();
		if (price != null && !price.isEmpty()) {
			// The localized label, a space, then the price string exactly as the model returns it.
			String priceStr = ctx.getString(R.string.itemDescription_price) + " " + price;
			productPrice.setText(priceStr);
		} else { 
			productPrice.setVisibility(View.GONE);
			isPriceVisible = false;
		}

		TextView productLink = (TextView) view.findViewById(R.id.productLink);
		String link = currentProduct.getWebLink();
		if (link != null && !link.isEmpty()) {
			if (link.contains("http://") == false && link.contains("https://") == false) {
				link = "http://" + link;
			}
			
			// The link becomes an HTML anchor whose visible text is the localized "more" string;
			// the movement method set next is what lets a tap on the anchor follow it.
			productLink.setText(Html.fromHtml("<font color=\"white\"><a href='" + link + "'>" + ctx.getString(R.string.itemDescription_more) + "</a></font>"));
			productLink.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			productLink.setVisibility(View.GONE);
			isLinkVisible = false;
		}

		final TextView productDescription = (TextView) view.findViewById(R.id.productDescription);
		String desc = currentProduct.getDescription();
		if (desc != null && !desc.isEmpty()) {
			productDescription.setText(Html.fromHtml(desc));
		} else {
			productDescription.setVisibility(View.GONE);
			isDescVisible = false;
		}

        LinearLayout overlay = (LinearLayout) view.findViewById(R.id.overlay);
        
        // True only when all four fields are hidden. INVISIBLE keeps the overlay's space in the
        // layout, and in that case no click listener is attached.
        if ((isNameVisible || isPriceVisible || isDescVisible || isLinkVisible) == false) {
        	overlay.setVisibility(View.INVISIBLE);
        } else {
			overlay.setVisibility(View.VISIBLE);
			overlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View overlayView) {
					LinearLayout currentOverlay = (LinearLayout) overlayView;
					View img = currentOverlay.findViewById(R.id.arrowUp);

					// Only a height exactly equal to screenHeight counts as expanded and leads to
					// collapse; any other height, including one partway through an animation,
					// starts expand, which restarts from initialOverlayHeight.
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
				
				 // The last frame is set to screenHeight exactly, so rounding cannot leave the
				 // height a pixel short of the equality test in onClick. Example: screenHeight
				 // 1600, initial 220, t 0.5 gives 220 + (int)(1380 * 0.5) = 910.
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
		
		final TextView productDescription = (TextView) overlayView.findViewById(R.id.productDescription);
		
		// One millisecond per dp of travel: with 1600 and 220 px at density 2.0 the animation
		// lasts 1380 / 2.0 = 690 ms.
		a.setDuration((int)((screenHeight - initialOverlayHeight) / overlayView.getContext().getResources().getDisplayMetrics().density));
		
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				  Animation rotate = AnimationUtils.loadAnimation(ctx,R.anim.rotate_arrow_down_anim);
				  // fillAfter keeps the arrow at its rotated angle after the rotation ends.
				  rotate.setFillAfter(true);
				  img.startAnimation(rotate);
				  
				  // Once the overlay is fully open, the description's line limit is lifted to 999
				  // lines and its ellipsis is removed so it shows in full.
				  productDescription.setMaxLines(999);
				  productDescription.setEllipsize(null);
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
					 // Mirrors expand: at t 0.5 with 1600 and 220 px the height is 1600 - 690 =
					 // 910; the last frame is set to initialOverlayHeight exactly.
					 overlayView.getLayoutParams().height = screenHeight - (int)((screenHeight - initialOverlayHeight)*interpolatedTime);
					 overlayView.requestLayout();
				 }
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		final TextView productDescription = (TextView) overlayView.findViewById(R.id.productDescription);
		a.setDuration((int)((screenHeight - initialOverlayHeight) / overlayView.getContext().getResources().getDisplayMetrics().density));
		
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The description is cut to two ellipsized lines at the start, before the height
				// shrinks, and expand restores it only when its own animation ends.
				productDescription.setMaxLines(2);
				productDescription.setEllipsize(TextUtils.TruncateAt.END);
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
