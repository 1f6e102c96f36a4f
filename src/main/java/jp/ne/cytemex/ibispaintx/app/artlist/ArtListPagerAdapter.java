package jp.ne.cytemex.ibispaintx.app.artlist;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Adapter for a ViewPager that shows one ArtZoomPageView page per entry of the owner's arts list. It
 * keeps the owner's thumbnails map (position to page) in step with the pages it creates, moves and
 * destroys.
 */
class ArtListPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	// ArtZoomView of the owner.
	final ArtZoomView zoomView;

	// Mapping of the art name and the art position. This mapping is created in the startUpdate function and cleared in the finishUpdate function.
	private Map<String, Integer> artIdPositions = new HashMap<>();

	/**
	 * Creates an instance of ArtListPagerAdapter.
	 * @param owner ArtZoomView of the owner.
	 */
	public ArtListPagerAdapter(ArtZoomView owner) {
		super();
		zoomView = owner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof ArtZoomPageView) {
			ArtZoomPageView pageView = (ArtZoomPageView)object;
			pageView.cancelLoading();
			pageView.setArtItem(null);
			pageView.setFilePathProvider(null);
			pageView.setListener(null);
			pageView.setTag(null);
			container.removeView(pageView);
			// Drops the page from thumbnails so onPageSelected never resets or loads a destroyed
			// page.
			zoomView.thumbnails.remove(position);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// getItemPosition can find a page's new position only while this map is filled. After the
		// clear, every lookup misses and gives POSITION_NONE.
		artIdPositions.clear();
	}

	@Override
	public int getCount() {
		// A null arts list counts as empty.
		return zoomView.arts != null ? zoomView.arts.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object) {
		int position;

		// If the object is not an instance of ArtZoomPageView.
		if (!(object instanceof ArtZoomPageView)) {
			// POSITION_NONE makes the ViewPager destroy the page and, if the position is still in
			// range, create it again through instantiateItem.
			position = POSITION_NONE;
		} else {
			ArtZoomPageView pageView = (ArtZoomPageView)object;
			ArtInformation artInfo = pageView.getArtItem();
			// If the art information of the ArtZoomPageView object is null or there is no arts.
			if (artInfo == null || zoomView.arts == null || zoomView.arts.size() <= 0) {
				position = POSITION_NONE;
			} else {
				// The tag holds the position the page was last placed at, set in instantiateItem
				// or below.
				Integer oldPosition = (Integer)pageView.getTag();
				// The lookup is by art name, so a page follows its art when arts are inserted,
				// removed or reordered. An art no longer in the list gives null.
				Integer newPosition = artIdPositions.get(artInfo.getArtName());
				if (newPosition == null) {
					position = POSITION_NONE;
				} else {
					if (oldPosition != null) {
						// If the position is not changed.
						if (oldPosition == newPosition) {
							return POSITION_UNCHANGED;
						}
						// Removes the item whose position is changed from the mapping, unless another
						// page has already been re-keyed there.
						if (zoomView.thumbnails.get(oldPosition) == pageView) {
							zoomView.thumbnails.remove(oldPosition);
						}
					}

					// Changes the position of the view.
					pageView.setTag(newPosition);
					// Re-keys the page under its new position so neighbour lookups in
					// onPageSelected find it.
					zoomView.thumbnails.put(newPosition, pageView);
					position = newPosition;
				}
			}
		}
		
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArtZoomPageView pageView = new ArtZoomPageView(zoomView.getContext());
		pageView.setBitmaps(
			zoomView.frameLeftTop,
			zoomView.frameCenterTop,
			zoomView.frameRightTop,
			zoomView.frameLeftCenter,
			zoomView.frameRightCenter,
			zoomView.frameLeftBottom,
			zoomView.frameCenterBottom,
			zoomView.frameRightBottom
		);
		pageView.setFilePathProvider(zoomView);
		pageView.setListener(zoomView);
		// A position outside the arts list still gives a tagged, registered page, but with no art.
		if (zoomView.arts != null && position < zoomView.arts.size()) {
			pageView.setArtItem(zoomView.arts.get(position));
			if (zoomView.loadingEnabled) {
				pageView.loadThumbnail(false);
			}
		}
		pageView.setIsShowArtInformation(zoomView.showArtInformation);
		// getItemPosition compares this tag with the art's current index to detect a move.
		pageView.setTag(position);

		container.addView(pageView);

		zoomView.thumbnails.put(position, pageView);

		return pageView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself.
		return view == object;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);

		// Rebuilds the art name to index map before each update. With duplicate names the last
		// index wins, because put overwrites.
		if (zoomView.arts != null && zoomView.arts.size() > 0) {
			int artLength = zoomView.arts.size();
			for (int i = 0; i < artLength; ++i) {
				ArtInformation artInfo = zoomView.arts.get(i);
				artIdPositions.put(artInfo.getArtName(), i);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// If the removal of an art is pending.
		if (zoomView.pendingRemoval) {
			// While a removal is pending, page 0 with no selected index is reported as -1. That
			// skips the indicator, the cleanup and the loading below.
			if (position == 0 && zoomView.selectedIndex == -1) {
				position = -1;
			}
		} else {
			zoomView.indicator.setPosition(position);
		}
		zoomView.setSelectedIndex(position);
		if (position != -1) {
			// Invalidates the thumbnails of the left hand side. (Memory cleanup)
			for (int i = 0; i < position - 1; ++i) {
				ArtZoomPageView thumbnail = zoomView.thumbnails.get(i);
				if (thumbnail != null) {
					thumbnail.reset();
				}
			}
			// Invalidates the thumbnails of the right hand side. (Memory cleanup)
			int itemCount = getCount();
			for (int i = position + 2; i < itemCount; ++i) {
				ArtZoomPageView thumbnail = zoomView.thumbnails.get(i);
				if (thumbnail != null) {
					thumbnail.reset();
				}
			}
			// If loading is enabled on the zoom view.
			if (zoomView.loadingEnabled) {
				ArtZoomPageView thumbnail = zoomView.thumbnails.get(position);
				// Pages already loading or fully loaded are skipped so no load is started twice.
				if (thumbnail != null && !thumbnail.isLoading() && !thumbnail.isFullLoaded()) {
					thumbnail.loadThumbnail(false);
				}
				if (position > 0) {
					thumbnail = zoomView.thumbnails.get(position - 1);
					if (thumbnail != null && !thumbnail.isLoading() && !thumbnail.isFullLoaded()) {
						thumbnail.loadThumbnail(false);
					}
				}
				if (position + 1 < itemCount) {
					thumbnail = zoomView.thumbnails.get(position + 1);
					if (thumbnail != null && !thumbnail.isLoading() && !thumbnail.isFullLoaded()) {
						thumbnail.loadThumbnail(false);
					}
				}
			}
		}
	}
}
