/*
 * A pager that fades pages as they are swiped and, on each page selection, asks its
 * GalleryPagerAdapter to apply the shared overlay state to the selected page. The listener casts
 * the adapter, so it must be a GalleryPagerAdapter.
 */
package de.lorvenix.gba.component.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setPageTransformer(false, new PageTransformer(){

			// Alpha is |(|position| - 1)|, so the centred page (0) gets 1, a half-swiped page
			// (0.5) gets 0.5 and a neighbour (1) gets 0.
			public void transformPage(View page, float position) 
			{
				// Neat trick to create a scroll animation: Fade the views when they are swiped
				page.setAlpha(Math.abs(Math.abs(position)-1));
			}
		});
		
		
		this.setOnPageChangeListener(new MyPageChangeListener(this));
	}
	class MyPageChangeListener extends SimpleOnPageChangeListener{

		private GalleryViewPager owner;

		public MyPageChangeListener(GalleryViewPager owner){
			this.owner = owner;
		}
		
		@Override
		public void onPageSelected(int position) {
			// Finds the page by the tag set in instantiateItem; if no view matches, null is passed
			// on and only the action bar changes.
			View viewWithTag = owner.findViewWithTag("overlay" + position);
			((GalleryPagerAdapter) owner.getAdapter()).updateOverlayVisibility(viewWithTag);
		}
	}

}
