/*
 * Shows downloaded collection artworks as a fixed table list by overriding ArtListActivity hooks.
 * The list is read from and written to SharedConfigurations, sorted with CollectionDateComparator,
 * and the base menus are trimmed. The activity registers with the shared VectorFileDownloader in
 * onCreate and unregisters in onDestroy, and each successful download posts a list refresh to the
 * UI thread. After a version change, loadArtList fills in missing download dates from vector file
 * timestamps and saves once. The share and item menus build OptionDialog choices according to
 * which storages are readable and writable.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloadListener;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.title.sampleart.SampleDownloadTask;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.ButtonStyle;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DialogOption;
import jp.ne.cytemex.ibispaintx.app.util.OptionDialog;
import jp.ne.cytemex.ibispaintx.app.util.TextReplacement;
import jp.ne.paintx.app.R;

/**
 * コレクションの作品一覧表示
 */
public class CollectionActivity extends ArtListActivity implements VectorFileDownloadListener
{
	/**
	 * コンストラクタ
	 */
	public CollectionActivity()
	{
		super("CollectionActivity");
	}
	
	/**
	 * 作品一覧タイプを取得
	 * @return 作品一覧タイプ
	 */
	@Override
	public ArtListViewMode getArtListType()
	{
		return ArtListViewMode.Collection;
	}
	
	/**
	 * 表示モードを取得
	 * @return 表示モード
	 */
	@Override
	public ViewMode getDisplayConfig()
	{
		// The mode is always Table, and setArtListViewMode below ignores changes, so this list's
		// layout cannot be switched.
		return ViewMode.Table;
	}
	
	/**
	 * 表示モードを設定
	 * @param viewMode 表示モード
	 */
	@Override
	public void setArtListViewMode(final ViewMode viewMode)
	{
	}
	
	/**
	 * アクティビティの生成時に呼ばれる
	 * アクティビティのライフサイクル開始処理はここに記述する
	 * @param savedInstanceState 動作状態
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final VectorFileDownloader downloader = VectorFileDownloader.getInstance();
		// The listener is added here and removed in onDestroy, so download callbacks such as
		// onDownloadSuccess reach this screen only between those two calls.
		downloader.addListener(this);
		
		// ツールバーの一部を非表示にする
		View view = findViewById(R.id.art_list_tool_bar_space_1);
		// The first spacer is looked up and may be absent, so it is null-checked. The other three
		// are inherited fields and are hidden directly.
		if(view != null)
		{
			view.setVisibility(View.GONE);
		}
		this.toolBarSpace2.setVisibility(View.GONE);
		this.toolBarSpace3.setVisibility(View.GONE);
		this.toolBarSpace4.setVisibility(View.GONE);
	}
	
	/**
	 * アクティビティの破棄時に呼ばれる
	 * アクティビティのライフサイクルの最後の処理はここに記述する
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		final VectorFileDownloader downloader = VectorFileDownloader.getInstance();
		downloader.removeListener(this);
	}
	
	/**
	 * 右上のメニューの生成
	 * @param menu メニュー
	 * @return 成功の時、true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final boolean result = super.onCreateOptionsMenu(menu);
		// Items change only when the base menu was created; a false result is returned untouched.
		if(result)
		{
			// 追加・プロパティ・編集のメニューを削除する
			menu.removeItem(R.id.menu_art_list_add);
			menu.removeItem(R.id.menu_art_list_property);
			menu.removeItem(R.id.menu_art_list_edit);
			
			// ショートカットキーを1から順に割り当てる
			for(int i = 0; i < menu.size(); i++)
			{
				final MenuItem item = menu.getItem(i);
				item.setNumericShortcut((char)('0' + 1 + i));
			}
		}
		return result;
	}
	
	/**
	 * タイトル文字列リソースのIDを取得する
	 * @return タイトルの文字列リソースID
	 */
	@Override
	protected int getTitleResId()
	{
		return R.string.collection_title;
	}
	
	/**
	 * 作品が1つもない時のメッセージ文字列リソースのIDを取得する
	 * @return 「作品が1つもない」を表すメッセージの文字列リソースID
	 */
	@Override
	protected int getEmptyMessageResId()
	{
		return R.string.collection_no_art_message;
	}
	
	/**
	 * 作品リストをロードする
	 * @return 作品リスト
	 */
	@Override
	protected List<ArtInformation> loadArtList()
	{
		// A null stored list becomes an empty one, so every return path below hands back a
		// non-null list.
		SharedConfigurations appConfig = SharedConfigurations.migrateConfigurations();
		List<ArtInformation> list = appConfig.getLocalArtInfoArray();
		if(list == null)
		{
			list = new ArrayList<ArtInformation>();
		}
		
		// The date backfill runs only when the configuration reports a version change and the
		// previous version is a non-empty number.
		if(appConfig.getVersionChanged())
		{
			// 前回のバージョンが30008以下の場合、ダウンロード日が未設定の作品があるので更新する
			// ベクタファイルが存在する作品は、ダウンロード日をファイルの最終更新日とする
			String version = appConfig.getPreviousAppVersion();
			if(version != null && version.length() > 0)
			{
				int versionCode = 0;
				try
				{
					versionCode = Integer.parseInt(version);
				}
				catch(final NumberFormatException e)
				{
					DebugLog.warn("CollectionActivity", "PreviousAppVersion is not a number.", e);
					// A previous version that is not a number skips the backfill and returns the
					// list as loaded, without saving.
					return list;
				}
				
				// Example: a previous version of "30008" is backfilled and "30009" is not.
				if(versionCode <= 30008)
				{
					boolean isUpdated = false;
					for(ArtInformation item : list)
					{
						if(item.getDownloadDate() == null)
						{
							final String artName = item.getArtName();
							// The path checked is the artwork's vector file path. Only an existing
							// regular file, not a directory, supplies its last-modified time as
							// the download date.
							String vectorFolder = getVectorFilePath(artName);
							if(vectorFolder != null)
							{
								File folder = new File(vectorFolder);
								if(folder.exists() && folder.isFile())
								{
									item.setDownloadDate(new Date(folder.lastModified()));
									isUpdated = true;
								}
							}
						}
					}
					// The list is saved only when at least one date was filled in, so a version
					// change with nothing to fix causes no write.
					if(isUpdated)
					{
						appConfig.setLocalArtInfoArray(list);
						appConfig.save();
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 作品リストを保存する
	 * @param list 作品リスト
	 */
	@Override
	protected void saveArtList(final List<ArtInformation> list)
	{
		List<ArtInformation> artList;
		// A null list is stored as empty, which clears the saved collection rather than leaving it
		// as it was.
		if(list != null)
		{
			artList = list;
		}
		else
		{
			artList = new ArrayList<ArtInformation>();
		}
		SharedConfigurations appConfig = SharedConfigurations.migrateConfigurations();
		appConfig.setLocalArtInfoArray(artList);
		appConfig.save();
	}

	/**
	 * 選択を許可するか
	 * @return 常に true
	 */
	@Override
	protected boolean isListEnabled(final boolean isDownloading, final boolean isReferencedTitle, final boolean isSampleArt)
	{
		// Selection stays enabled whatever the download, title-reference or sample flags are.
		return true;
	}
	
	/**
	 * 作品リストをソートするためのComparator生成
	 * @return ソートするためのComparator
	 */
	@Override
	protected Comparator<ArtInformation> getArtComparator()
	{
		return new CollectionDateComparator(this);
	}
	
	/**
	 * 表示すべきではないアイテムかを判断する。
	 * @param item アイテム
	 * @return 表示すべきではないアイテムの場合、true
	 */
	@Override
	protected boolean isUndoCacheExists(final ArtInformation item)
	{
		// This check never hides a collection item.
		return false;
	}
	
	/**
	 * アイテムが更新されたときの処理
	 * @param item アイテム
	 */
	@Override
	protected void onItemUpdated(final ArtInformation item, final int selectNum, final int enableImport, final short enableExport)
	{
	}
	
	/**
	 * アイテムが削除されたときの処理
	 * 
	 * @param item
	 * 削除されたアイテム
	 */
	@Override
	protected void onItemRemoved(final ArtInformation item)
	{
	}
	
	/**
	 * アイテムのアクション終了時の処理
	 * 
	 * @param item
	 * アイテム
	 * @param isAdded アイテムが追加されたか
	 * @param action アクション
	 */
	@Override
	protected void onItemActionFinished(final ArtInformation item, final boolean isAdded, final ArtListAction action)
	{
		// Only results where nothing was added reach the base handling, and their action is passed
		// on as null. Added items get no further handling here.
		if(!isAdded)
		{
			super.onItemActionFinished(item, isAdded, null);
		}
	}
	
	/**
	 * 共有ボタンが押されたときの処理
	 * @param view 共有ボタンのView
	 */
	@Override
	public void onClickShareButton(final View view)
	{
		// With no selected item, nothing happens and no message appears.
		final ArtInformation item = getSelectedItem();
		
		final StringResource str = StringResource.getInstance();
		if(item != null)
		{
			// The checks run in order. Unreadable internal storage comes first and offers a retry
			// when one is available. Unwritable external storage comes next. Each failure fills
			// the %@ in the share-failed text with its reason.
			if(!ApplicationUtil.isStorageReadable())
			{
				if(isStorageRetryAvailable())
				{
					showStorageRetryDialog();
				}
				else
				{
					showErrorMessage(str.getText("MyGallery_ShareFailed").replace("%@", ApplicationUtil.getStorageUnreadableMessage()));
				}
			}
			else if(!ApplicationUtil.isExternalStorageWritable())
			{
				showErrorMessage(str.getText("MyGallery_ShareFailed").replace("%@", ApplicationUtil.getExternalStorageUnwritableMessage()));
			}
			else
			{
				final OptionDialog dialog = new OptionDialog();
				dialog.setTitle(str.getText("MyGallery_FileTypeTitle"));
				// The PNG option runs CollectionSharePngRunnable and the JPG option runs
				// CollectionShareJpegRunnable, each bound to the item selected now.
				dialog.addOption(new DialogOption().setText(str.getText("MyGallery_ExportPng")).setAction(new CollectionSharePngRunnable(this, item)));
				dialog.addOption(new DialogOption().setText(str.getText("MyGallery_ExportJpg")).setAction(new CollectionShareJpegRunnable(this, item)));
				// The cancel option carries no action.
				dialog.addOption(new DialogOption().setTextResId(R.string.cancel));
				dialog.show(this);
			}
		}
	}
	
	/**
	 * 作品一覧の下のアクションボタンを押したときのアクションメニューを開く
	 * @param item アイテム
	 */
	@Override
	protected void showItemMenu(final ArtInformation item)
	{
		DebugLog.debug("CollectionActivity", "openActionPopup");
		final OptionDialog dialog = new OptionDialog();
		dialog.setTitle(StringResource.getInstance().getText("PleaseSelect"));
		// hasItem gates only the two save options. Delete, sample download and the storage options
		// can appear with no item selected.
		final boolean hasItem = item != null;
		// refreshEnabled reflects whether external storage is in use. It decides which storage
		// switch and which folder path option are offered.
		final boolean refreshEnabled = SharedConfigurations.migrateConfigurations().getUseExternalStorage();
		final boolean isInternalReadable = ApplicationUtil.isStorageReadable();
		final boolean isInternalWritable = ApplicationUtil.isStorageWritable();
		final boolean isExternalReadable = ApplicationUtil.isExternalStorageReadable();
		final boolean isExternalWritable = ApplicationUtil.isExternalStorageWritable();
		if(isInternalWritable && canDeleteArt())
		{
			dialog.addOption(
					new DialogOption().setTextResId(R.string.delete).setStyle(ButtonStyle.redText).setAction(new CollectionDeleteDialogRunnable(this)));
		}
		if(hasItem && isInternalReadable && isExternalWritable)
		{
			dialog.addOption(new DialogOption().setText(StringResource.getInstance().getText("MyGallery_SavePng")).setAction(new CollectionSavePngRunnable(this, item)));
			dialog.addOption(new DialogOption().setText(StringResource.getInstance().getText("MyGallery_SaveJpeg")).setAction(new CollectionSaveJpegRunnable(this, item)));
		}
		if(isInternalWritable)
		{
			// サンプル作品のダウンロード
			dialog.addOption(new DialogOption().setTextResId(R.string.collection_download_sample_arts).setAction(new CollectionDownloadSamplesRunnable(this)));
		}
		// Switching requires both storages to be writable, and the option shown is always the
		// opposite of the current setting.
		if(isInternalWritable && isExternalWritable)
		{
			// 外部ストレージ表示切り替え
			if(refreshEnabled)
			{
				dialog.addOption(
						new DialogOption().setTextResId(R.string.art_list_change_to_internal_storage).setAction(new CollectionChangeToInternalStorageRunnable(this)));
			}
			else
			{
				dialog.addOption(
						new DialogOption().setTextResId(R.string.art_list_change_to_external_storage).setAction(new CollectionChangeToExternalStorageRunnable(this)));
			}
		}
		if(refreshEnabled && isExternalReadable)
		{
			// ストレージフォルダのパスを表示
			dialog.addOption(
					new DialogOption().setTextResId(R.string.art_list_display_storage_folder_path).setAction(new StorageFolderMessageRunnable(this)));
		}
		else if(!refreshEnabled && isExternalReadable)
		{
			// インポートフォルダのパスを表示
			dialog.addOption(
					new DialogOption().setTextResId(R.string.art_list_display_import_folder_path).setAction(new ImportFolderMessageRunnable(this)));
		}
		
		// When no option qualified, no dialog is shown. Otherwise cancel is added last, and
		// ###TYPE### in each storage switch text is replaced with that storage's type name.
		if(dialog.getOptionCount() > 0)
		{
			dialog.addOption(new DialogOption().setTextResId(R.string.cancel));
			dialog.addReplacement(new TextReplacement("###TYPE###", ApplicationUtil.getInternalStorageTypeCapitalizeString())
				.addIds(R.string.art_list_change_to_internal_storage));
			dialog.addReplacement(new TextReplacement("###TYPE###", ApplicationUtil.getExternalStorageTypeCapitalizeString())
				.addIds(R.string.art_list_change_to_external_storage));
			dialog.show(this);
		}
	}
	
	/**
	 * ロード開始時の処理
	 */
	@Override
	protected void showNewCanvasDialog()
	{
	}
	
	/**
	 * ロード終了時の処理
	 */
	@Override
	protected void dismissNewCanvasDialog()
	{
	}
	
	/**
	 * コレクション作品保存フォルダを取得
	 * @return コレクション作品保存フォルダ
	 */
	@Override
	protected String getVectorFileFolderPath()
	{
		return ApplicationUtil.getCollectionVectorFileFolderPath();
	}
	
	/**
	 * ファイルのフルパスを取得
	 * @param filePath ファイルの部分パス
	 * @return 常に null
	 */
	@Override
	protected String getMovieFilePath(final String filePath)
	{
		// Collection items never have a movie path, so callers of this override receive null.
		return null;
	}
	
	// region Instance Functions
	/**
	 * サンプル作品のダウンロードタスクを開始する
	 */
	final void startSampleDownloadTask()
	{
		// A new task is built on every call.
		new SampleDownloadTask(this).execute();
	}
	
	// endregion
	
	// region VectorFileDownloadListener Overrides
	/**
	 * サムネイルのパスを取得
	 * @param fileName ファイルのパス
	 * @return サムネイルのパス
	 */
	@Override
	public String getThumbnailPath(final String fileName)
	{
		final String thumbnailPath = ApplicationUtil.getCollectionThumbnailPath(fileName);
		return thumbnailPath;
	}
	
	/**
	 * ベクタファイルのパスを取得
	 * @param filePath ファイルのパス
	 * @return ベクタファイルのパス
	 */
	@Override
	public String getVectorFilePath(final String filePath)
	{
		// This is the same lookup loadArtList uses for the download-date backfill.
		return ApplicationUtil.getCollectionVectorFilePath(filePath);
	}
	
	/**
	 * ストレージパスを表示すべきか
	 * @return ストレージパスを表示すべきな場合、true
	 */
	@Override
	public boolean isNetworkSyncEnabled()
	{
		return true;
	}
	
	/**
	 * 何もしない
	 */
	@Override
	public void onDownloadFileNameDecided(final String url, final String name)
	{
	}
	
	/**
	 * 何もしない
	 */
	@Override
	public void onDownloadProgress(final String url, final String name, final long received, final long total)
	{
	}
	
	/**
	 * 何もしない
	 */
	@Override
	public void onDownloadStart(final String url)
	{
	}
	
	/**
	 * UIスレッドで一覧を更新する
	 * @param url URL
	 * @param filePath ファイルのパス
	 * @return 常に false
	 */
	@Override
	public boolean onDownloadSuccess(final String url, final String filePath)
	{
		// Every call schedules a list refresh on the UI thread, and it always returns false, so
		// this screen stays registered.
		runOnUiThread(new CollectionRefreshRunnable(this));
		return false;
	}
	
	/**
	 * @param url URL
	 * @param error エラーメッセージ
	 * @return 常に false
	 */
	@Override
	public boolean onDownloadFailure(final String url, final String error)
	{
		// Failures and cancels trigger no refresh and, like success, return false.
		return false;
	}
	
	/**
	 * @param url URL
	 * @return 常に false
	 */
	@Override
	public boolean onDownloadCancel(final String url)
	{
		return false;
	}
	
	// endregion
}
