/*
 * Frame layout that holds one ad banner chosen by weighted random pick. Two static ratio lists are
 * parsed from "code:ratio,..." strings, saved back to SharedConfigurations, and loaded at class
 * init; each change posts a re-pick to every holder attached to a window. setPublisher swaps in a
 * cached Adfurikun or AdMob view, and lifecycle calls go only to the current banner.
 */
package jp.ne.cytemex.ibispaintx.app.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * このクラスは広告を表示するためのホルダービューです．
 * 広告の掲載先の設定と広告ビューの保持が主な仕事です．
 * 
 */
public class AdBannerHolderView extends FrameLayout {

	/**
	 * Weighted list used by holders not at the top; parsePublishers refills it in place, and
	 * readers and writers synchronize on the list itself.
	 */
	private static List<AdRatio> primaryPublishers;
	
	/**
	 * Weighted list used by top holders on re-pick; same locking as the primary list.
	 */
	private static List<AdRatio> secondaryPublishers;

	private static final AdPublisher jaDefaultPublisher = AdPublisher.Adfurikun;
	
	private static final AdPublisher defaultPublisher = AdPublisher.Adfurikun;
	
	/**
	 * Banner size in pixels read from resources at class init; stays 0 if the application or its
	 * resources were unavailable then.
	 */
	private static int defaultWidth;
	
	private static int defaultHeight;

	/**
	 * Holders currently attached to a window, kept so publisher changes reach them; the list
	 * object is also the lock for iterating it.
	 */
	private static List<AdBannerHolderView> holderViews;

	static {
		// Runs once when the class loads; if the application is not available yet, both lists
		// start empty.
		initializePublishers();
	}
	
	/**
	 * The banner currently added as a child: one of the two cached views below, or null when the
	 * publisher maps to no banner.
	 */
	private AdBannerView bannerView;
	
	private AdfurikunBannerView adfurikunView;
	
	private AdMobBannerView adMobView;

	private AdPublisher publisher;

	private Activity activity;

	private boolean isTop;

	/**
	 * 静的な状態を初期化し，保存されたパブリッシャ書式を読み込みます．
	 */
	private static void initializePublishers() {
		primaryPublishers = new ArrayList<AdRatio>();
		secondaryPublishers = new ArrayList<AdRatio>();
		holderViews = new ArrayList<AdBannerHolderView>();
		if (IbisPaintApplication.getInstance() != null && IbisPaintApplication.getInstance().getApplicationContext() != null
				&& IbisPaintApplication.getInstance().getApplicationContext().getResources() != null) {
			Resources resources = IbisPaintApplication.getInstance().getApplicationContext().getResources();
			defaultWidth = resources.getDimensionPixelSize(R.dimen.advertisement_banner_default_width);
			defaultHeight = resources.getDimensionPixelSize(R.dimen.advertisement_banner_default_height);
			SharedConfigurations config = SharedConfigurations.migrateConfigurations();
			// These setters also save the same strings back; holderViews is still empty here, so
			// no holder is notified.
			setPrimaryPublishers(config.getAdShowRatioNormal());
			setSecondaryPublishers(config.getAdShowRatioCanvas());
		}
	}
	
	/**
	 * Parses the string into the primary list, posts a re-pick to each attached holder, and
	 * persists the string as given. Null or empty input changes nothing; malformed entries are
	 * dropped only from the parsed list, not from the saved string.
	 */
	public static void setPrimaryPublishers(String publishers) {
		if (publishers != null && publishers.length() > 0) {
			parsePublishers(publishers, primaryPublishers);
			
			// 各ホルダービューに通知する
			synchronized (AdBannerHolderView.holderViews) {
				for (AdBannerHolderView holderView : AdBannerHolderView.holderViews) {
					holderView.post(new PublishersChangedRunnable(holderView));
				}
			}
			
			SharedConfigurations config = SharedConfigurations.migrateConfigurations();
			
			// パブリッシャ書式を保持しておく
			config.setAdShowRatioNormal(publishers);
			config.save();
		}
	}
	
	public static void setSecondaryPublishers(String publishers) {
		if (publishers != null && publishers.length() > 0) {
			parsePublishers(publishers, secondaryPublishers);
			
			// 各ホルダービューに通知する
			synchronized (AdBannerHolderView.holderViews) {
				for (AdBannerHolderView holderView : AdBannerHolderView.holderViews) {
					holderView.post(new PublishersChangedRunnable(holderView));
				}
			}
			
			SharedConfigurations config = SharedConfigurations.migrateConfigurations();
			
			// パブリッシャ書式を保持しておく
			config.setAdShowRatioCanvas(publishers);
			config.save();
		}
	}
	
	/**
	 * 広告パブリッシャの比率の書式をパースします．
	 * 配分比率の総合計が１未満のときは，総合計が１になるよう補正されます．
	 * 不正なものは警告を出力しつつ無視します．
	 * 広告パブリッシャのコードと比率をコロンで連結したものをカンマで区切ったものが入力されます．
	 * 
	 * @param publishers 広告パブリッシャの比率の書式
	 * @param publisherList パース結果の広告パブリッシャの配分比率を格納するリスト
	 */
	public static void parsePublishers(String publishers, List<AdRatio> publisherList) {
		if (publishers != null && publishers.length() > 0) {
			if (publisherList != null) {
				String[] tokens = publishers.split(",");
				if (tokens != null && tokens.length > 0) {
					// Parsing fills a temporary list first, so the shared list is swapped in one
					// locked step and readers never see a half-parsed list.
					List<AdRatio> tmpPublisherList = new ArrayList<AdRatio>(tokens.length);
					
					int minPublisher = AdPublisher.None.getCode();
					int maxPublisher = AdPublisher.EndPublisher.getCode();
					int minCustomPublisher = AdPublisher.MultiStart.getCode();
					int maxCustomPublisher = AdPublisher.MultiEnd.getCode();
					
					float defaultTotalRatio = 0;
					for (int j = 0; j < tokens.length; j++) {
						if (tokens[j] != null && tokens[j].length() > 0) {
							// publisher:ratio の組
							String[] pair = tokens[j].split(":");
							if (pair != null && pair.length >= 2 && pair[0] != null && pair[0].length() > 0
									&& pair[1] != null && pair[1].length() > 0) {
								// パブリッシャ
								int publisherNo = 0;
								try {
									publisherNo = Integer.parseInt(pair[0]);
								} catch (NumberFormatException e) {
									DebugLog.warn(AdBannerHolderView.class.getSimpleName(), "Invalid publisher:" + pair[0]);
									continue;
								}
								// A code is accepted if it lies in [None, EndPublisher) or
								// strictly inside (MultiStart, MultiEnd); for example, a code
								// equal to MultiStart passes only if it also falls in the first
								// range.
								if ((publisherNo < minPublisher || maxPublisher <= publisherNo) && (publisherNo <= minCustomPublisher || maxCustomPublisher <= publisherNo)) {
									DebugLog.warn(AdBannerHolderView.class.getSimpleName(), "Invalid publisher:" + publisherNo);
									continue;
								}
								AdPublisher publisher = AdPublisher.fromCode(publisherNo);
								if (publisher == null) {
									DebugLog.warn(AdBannerHolderView.class.getSimpleName(), "Invalid publisher:" + publisherNo);
									continue;
								}
								
								// 基準ratio
								float ratio = 0.0f;
								try {
									// The ratio is not range-checked: zero or negative values are
									// kept and added to the total.
									ratio = Float.parseFloat(pair[1]);
								} catch (NumberFormatException e) {
									DebugLog.warn(AdBannerHolderView.class.getSimpleName(), "Invalid ratio:" + pair[1]);
									continue;
								}
								defaultTotalRatio += ratio;
								tmpPublisherList.add(new AdRatio(publisher, ratio));
							}
						}
					}
					
					// 総計が１未満のとき，総計が１になるよう比率を補正する
					float restRatio = 1.0f - defaultTotalRatio;
					// Example: ratios 0.2 and 0.3 give total 0.5 and rest 0.5; the first gains
					// 0.2*0.5/0.5=0.2 to become 0.4, and the last takes the remaining 0.3 to
					// become 0.6. A total of 1 or more, or of 0 or less, is left unscaled.
					if (defaultTotalRatio > 0 && restRatio > 0) {
						int count = tmpPublisherList.size();
						float remainingRatio = restRatio;
						for (int j = 0; j < count; j++) {
							AdRatio publisherRatio = tmpPublisherList.get(j);
							
							float ratio = publisherRatio.getRatio();
							if (j < count - 1) {
								float delta = ratio * restRatio / defaultTotalRatio;
								ratio += delta;
								remainingRatio -= delta;
							} else {
								// 小数点の調整は最後のものに任せる (最後のものを伸縮させる)
								ratio += remainingRatio;
							}
							
							// 比率を補正する
							publisherRatio.setRatio(ratio);
						}
					}
					
					synchronized (publisherList) {
						publisherList.clear();
						for (AdRatio publisherRatio : tmpPublisherList) {
							publisherList.add(publisherRatio);
							DebugLog.debug(AdBannerHolderView.class.getSimpleName(), "publisher = " + publisherRatio.getPublisher() + " ratio = " + publisherRatio.getRatio());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a weighted pick from the primary list, or the locale fallback when the pick is None,
	 * for example when the list is empty or all its ratios are 0.
	 */
	public static AdPublisher getPrimaryPublisher() {
		String language = ApplicationUtil.getLanguage();
		
		AdPublisher publisher = pickPrimaryPublisher();
		
		// 一個も登録されていないなど，パブリッシャを用意できなかったとき
		if (publisher == AdPublisher.None) {
			// 日本語環境のときは Adfurikun を使う
			if ("ja".equals(language)) {
				publisher = jaDefaultPublisher;
			} else {
				publisher = defaultPublisher;
			}
		}
		return publisher;
	}
	
	public static AdPublisher getSecondaryPublisher() {
		String language = ApplicationUtil.getLanguage();
		
		AdPublisher publisher = pickSecondaryPublisher();
		
		// 一個も登録されていないなど，パブリッシャを用意できなかったとき
		if (publisher == AdPublisher.None) {
			// 日本語環境のときは Adfurikun を使う
			if ("ja".equals(language)) {
				publisher = jaDefaultPublisher;
			} else {
				publisher = defaultPublisher;
			}
		}
		return publisher;
	}
	
	public static AdPublisher pickPrimaryPublisher() {
		return pickRandomPublisher(primaryPublishers);
	}
	
	public static AdPublisher pickSecondaryPublisher() {
		return pickRandomPublisher(secondaryPublishers);
	}
	
	/**
	 * Draws a value in [0,1) and walks the list, summing ratios until the sum reaches it. Example:
	 * ratios 0.4 and 0.6 with value 0.55 give 0.4 < 0.55, then 1.0 >= 0.55, so the second
	 * publisher is chosen; if the sum never reaches the value, the result is None.
	 */
	private static AdPublisher pickRandomPublisher(List<AdRatio> publishers) {
		AdPublisher publisher = AdPublisher.None;
		if (publishers != null) {
			// Holding the list's lock keeps parsePublishers from clearing it during the walk.
			synchronized (publishers) {
				int totalCount = publishers.size();
				if (totalCount <= 0) {
					return AdPublisher.None;
				}
				
				// 配分率を累積し，乱数以上になったパブリッシャを選ぶ
				float totalRatio = 0.0f;
				
				double value = Math.random();
				
				for (AdRatio publisherRatio : publishers) {
					totalRatio += publisherRatio.getRatio();
					if (totalRatio >= value) {
						publisher = publisherRatio.getPublisher();
						break;
					}
				}
			}
		}
		return publisher;
	}
	
	/**
	 * コンストラクタです．
	 * 
	 * @param c コンテキスト
	 */
	public AdBannerHolderView(Context c) {
		super(c);
		resetState(c);
	}
	
	/**
	 * コンストラクタです．
	 * 
	 * @param c コンテキスト
	 * @param attrs 属性セット
	 */
	public AdBannerHolderView(Context c, AttributeSet attrs) {
		super(c, attrs);
		resetState(c);
	}
	
	/**
	 * コンストラクタです．
	 * 
	 * @param c コンテキスト
	 * @param attrs 属性セット
	 * @param defStyle 既定のスタイル
	 */
	public AdBannerHolderView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		resetState(c);
	}
	
	/**
	 * Starts with publisher None and no banner; nothing is created until setPublisher receives a
	 * different publisher.
	 */
	private void resetState(Context c) {
		this.publisher = AdPublisher.None;
		this.activity = null;
		this.isTop = false;

		// ホルダーの中身は勝手に作成されないようにする
		this.bannerView = null;
		this.adfurikunView = null;
		this.adMobView = null;
	}
	
	/**
	 * 広告パブリッシャを設定します．
	 * 
	 * @param publisher このホルダーの持つ広告パブリッシャ
	 */
	public void setPublisher(AdPublisher publisher) {
    	// Passing the current publisher again does nothing, so the running banner is kept;
    	// otherwise the old banner is torn down before the new one is built.
    	if (this.publisher != publisher) {
    		destroyCurrentView(this.publisher);
    		
    		this.publisher = publisher;
    		
    		createBannerView(this.publisher);
    	}
	}
	
	private void createBannerView(AdPublisher publisher) {
    	// The three Adfurikun variants share one cached view, as do the three AdMob variants; any
    	// other publisher, including None, leaves no banner.
    	switch (publisher) {
    	case Adfurikun:
    	case AdfurikunNormal:
    	case AdfurikunCanvas:
			this.bannerView = obtainAdfurikunView();
    		break;
    	case AdMob:
    	case AdMobNormal:
    	case AdMobCanvas:
			this.bannerView = obtainAdMobView();
    		break;
    	default:
    		this.bannerView = null;
    		break;
    	}
    	
		if (this.bannerView != null) {
			// バナーを動的に追加する
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			addView(bannerView, param);
		}
	}

	/**
	 * Returns the cached view, or creates one and copies the publisher, top flag and activity into
	 * it before initialize; this.publisher must already hold the new value, as setPublisher
	 * ensures.
	 */
	private AdfurikunBannerView obtainAdfurikunView() {
		if (this.adfurikunView == null) {
			this.adfurikunView = new AdfurikunBannerView(getContext());
			this.adfurikunView.setPublisher(this.publisher);
			this.adfurikunView.setIsTop(this.isTop);
			this.adfurikunView.setActivity(this.activity);
			this.adfurikunView.initialize();
		}
		return this.adfurikunView;
	}
	
	private AdMobBannerView obtainAdMobView() {
		if (this.adMobView == null) {
			this.adMobView = new AdMobBannerView(getContext());
			this.adMobView.setPublisher(this.publisher);
			this.adMobView.setIsTop(this.isTop);
			this.adMobView.setActivity(this.activity);
			this.adMobView.initialize();
		}
		return this.adMobView;
	}

	/**
	 * Destroys and removes the current banner, then releases and drops the cached view matching
	 * the old publisher, so the next obtain for that type builds a fresh view.
	 */
	private void destroyCurrentView(AdPublisher publisher) {
		if (this.bannerView != null) {
			this.bannerView.onDestroy();
			removeView(this.bannerView);
			this.bannerView = null;
		}
		
		switch (publisher) {
    	case Adfurikun:
    	case AdfurikunNormal:
    	case AdfurikunCanvas:
			destroyAdfurikunView();
    		break;
    	case AdMob:
    	case AdMobNormal:
    	case AdMobCanvas:
			destroyAdMobView();
    		break;
    	default:
    		break;
		}
	}

	private void destroyAdfurikunView() {
		if (this.adfurikunView != null) {
			this.adfurikunView.release();
			this.adfurikunView.setActivity((Activity)null);
			this.adfurikunView = null;
		}
	}
	
	private void destroyAdMobView() {
		if (this.adMobView != null) {
			this.adMobView.release();
			this.adMobView.setActivity((Activity)null);
			this.adMobView = null;
		}
	}

	/**
	 * Runs after the publisher ratios changed: picks again from the list this holder draws from
	 * (the top banner of the canvas uses the secondary list), and keeps a running banner running.
	 */
	final void onPublishersChanged() {
		if (this.publisher != AdPublisher.None) {
			// Whether the banner was running is read before setPublisher, which may destroy it;
			// the new banner is resumed only in that case.
			boolean running = this.bannerView != null && this.bannerView.running;
			setPublisher(this.isTop ? getSecondaryPublisher() : getPrimaryPublisher());
			if (running) {
				resumeBanner();
			}
		}
	}
	
	/**
	 * Activity を設定します．
	 * 
	 * @param activity Activity
	 */
	public void setActivity(Activity activity) {
		// Pushes the activity into both cached views, even one that is not shown, and skips the
		// work when the value is unchanged.
		if (this.activity != activity) {
			this.activity = activity;
			
			if (this.adfurikunView != null) {
				this.adfurikunView.setActivity(this.activity);
			}
			if (this.adMobView != null) {
				this.adMobView.setActivity(this.activity);
			}
		}
	}
	
	/**
	 * このホルダービューが上端にあるかどうかを設定します．
	 * 
	 * @param isTop ホルダービューが上端にあるか
	 */
	public void setIsTop(boolean isTop) {
		if (this.isTop != isTop) {
			this.isTop = isTop;
			
			if (this.adfurikunView != null) {
				this.adfurikunView.setIsTop(this.isTop);
			}
			if (this.adMobView != null) {
				this.adMobView.setIsTop(this.isTop);
			}
		}
	}
	
	/**
	 * バナーの読み込みを開始します．
	 */
	public void loadBanner() {
		if (this.bannerView != null) {
			this.bannerView.loadBanner();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lasts only while the holder is attached, so detached holders get no
		// publisher-change posts.
		if (holderViews != null) {
			synchronized (holderViews) {
				holderViews.add(this);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (holderViews != null) {
			synchronized (holderViews) {
				holderViews.remove(this);
			}
		}
	}
	
	/**
	 * バナーを作成します．
	 * 
	 * @param savedInstanceState Bundle
	 */
	public void createBanner(Bundle savedInstanceState) {
		// This method and the lifecycle methods below forward only to the current banner and do
		// nothing when there is none.
		if (this.bannerView != null) {
			this.bannerView.onCreate(savedInstanceState);
		}
	}
	
	/**
	 * バナーを起動します．
	 */
	public void startBanner() {
		if (this.bannerView != null) {
			this.bannerView.onStart();
		}
	}
	
	/**
	 * バナーを停止します．
	 */
	public void stopBanner() {
		if (this.bannerView != null) {
			this.bannerView.onStop();
		}
	}
	
	/**
	 * バナーを再開します．
	 */
	public void resumeBanner() {
		if (this.bannerView != null) {
			this.bannerView.onResume();
		}
	}
	
	/**
	 * バナーをポーズします．
	 */
	public void pauseBanner() {
		if (this.bannerView != null) {
			this.bannerView.onPause();
		}
	}
	
	/**
	 * バナーを再起動します．
	 */
	public void restartBanner() {
		if (this.bannerView != null) {
			this.bannerView.onRestart();
		}
	}
	
	/**
	 * バナーを破棄します．
	 */
	public void destroyBanner() {
		// Unlike setPublisher, this does not remove the banner or release the cached view, so
		// bannerView still refers to the destroyed banner.
		if (this.bannerView != null) {
			this.bannerView.onDestroy();
		}
	}

}
