/*
 * Shows a node as a two-state image toggle and records the state in AppState under the node id.
 * The starting state comes from the node's toggle value, and showToggleState makes one of the two
 * images visible. When both the on and off image URLs are present, Glide downloads them in the
 * background into their ImageViews. Each non-rapid tap flips the state between 0 and 1, stores it,
 * and swaps the visible image.
 */
package net.synoto.android.render.cell;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.stagecoach.oxfordtube.R;

import net.synoto.android.core.AppContext;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.graphics.DrawableConverter;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.ScreenUtil;

public class ImageToggleFragment extends CellView {
    
    private ImageView offImage;
    private ImageView onImage;
    /**
     * 0 means off and any non-zero value is shown as on. A tap turns any non-zero value into 0;
     * for example, a starting value of 2 shows on and becomes 0 after one tap.
     */
    private int toggleValue;
	private String nodeId = "";

    
    /**
     * The state is shown before any download, so until the images arrive each view holds whatever
     * drawable the layout gives it. If either URL is empty, nothing is downloaded and only the
     * accessibility labels are applied.
     */
    private void applyLegacyStyles(Ticket n_p){
        bindStyle(n_p);
        toggleValue = n_p.getToggleValue();
        showToggleState(toggleValue != 0);

        final String ON_URL = n_p.getOnImageUrl();
        final String OFF_URL = n_p.getOffImageUrl();
        
        if((ON_URL.isEmpty()) || (OFF_URL.isEmpty())){
            applyAccessibilityLabels();
            return;
        }
        k.a.a_2.a("Downloading images");
		// The off image has not been laid out yet during onCreateView, so its height is normally
		// 0. A non-positive size becomes Integer.MIN_VALUE, Glide's Target.SIZE_ORIGINAL, which
		// loads that dimension at full size.
		int x = ScreenUtil.getScreenWidth(this.getActivity());
		int y = offImage.getHeight();
		if(x <= 0) {
			x = Integer.MIN_VALUE;
		}
		if(y <= 0) {
			y = Integer.MIN_VALUE;
		}

	    // The request uses the application context, so it is not bound to this fragment's
	    // lifecycle. A failed load leaves the existing image in place.
	    RequestBuilder<Bitmap> onRequest = Glide.with(AppContext.getContext()).asBitmap();
	    onRequest.load(ON_URL);
	    onRequest.into(new SimpleTarget<Bitmap>(x, y) {
		    @Override
		    public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
			    onImage.setImageDrawable(
					    DrawableConverter.getInstance().toDrawable(bitmap));
		    }

		    @Override
		    public void onLoadFailed(final Drawable drawable) {
		    }
	    });

	    RequestBuilder<Bitmap> offRequest = Glide.with(AppContext.getContext()).asBitmap();
	    offRequest.load(OFF_URL);
	    offRequest.into(new SimpleTarget<Bitmap>(x, y) {
		    @Override
		    public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
			    offImage.setImageDrawable(
					    DrawableConverter.getInstance().toDrawable(bitmap));
		    }

		    @Override
		    public void onLoadFailed(final Drawable drawable) {

		    }
	    });
	    // Runs right after both requests start; the downloads finish later and asynchronously.
	    applyAccessibilityLabels();
    }

	private void applyAccessibilityLabels() {
		for(CellProperty cellProperty : node.getCellProperties()) {
			if(cellProperty.getName().equalsIgnoreCase("Style.Accessibility.Label.On")) {
				onImage.setContentDescription(cellProperty.getValue());
			} else if(cellProperty.getName().equalsIgnoreCase("Style.Accessibility.Label.Off")) {
				offImage.setContentDescription(cellProperty.getValue());
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden image takes no space.
	 */
	private void showToggleState(boolean showOn_p){
        if(showOn_p){
            k.a.a_2.a("Show allowed");
            onImage.setVisibility(View.VISIBLE);
            offImage.setVisibility(View.GONE);
        }else{
            k.a.a_2.a("Show NOT allowed");
            onImage.setVisibility(View.GONE);
            offImage.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.image_toggle_fragment_layout, container, false);
	    cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
	    imageView = (ImageView)rootView.findViewById(R.id.layout_image_background);
	    // Both toggle images must be bound before applyLegacyStyles, which uses them.
	    offImage = (ImageView)rootView.findViewById(R.id.toggle_image_off);
	    onImage = (ImageView)rootView.findViewById(R.id.toggle_image_on);
	    nodeId = getArguments().getString("NodeID");
	    node = NodeRepository.getInstance().findNodeById(nodeId);
	    if (this.node != null) {
		    applyLegacyStyles(node);
	    }
        rootView.setClickable(true);
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view){

    	if (isRapidClick(System.currentTimeMillis())) {
			k.a.a_2.a("Double tap detected on : %s", view);
		} else {
			super.onClick(view);
			// Normalises to 0 or 1, and the value is stored in AppState as the string "0" or "1".
			toggleValue = (toggleValue == 0) ? 1 : 0;
			AppState.putString(nodeId, Integer.toString(toggleValue));

			k.a.a_2.a("Current Toggle value : %s", Integer.toString(toggleValue));
			showToggleState(toggleValue != 0);
		}
    }
}
