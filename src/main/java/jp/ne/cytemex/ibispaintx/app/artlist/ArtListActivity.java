package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.cytemex.ibispaintx.app.canvas.CanvasActivity;
import jp.ne.cytemex.ibispaintx.app.clipstudio.ClipStudioActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.player.VectorPlayerActivity;
import jp.ne.cytemex.ibispaintx.app.property.ArtPropertyActivity;
import jp.ne.cytemex.ibispaintx.app.uploader.ArtUploaderActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DialogOption;
import jp.ne.cytemex.ibispaintx.app.util.OptionDialog;
import jp.ne.paintx.app.R;

/**
 * The base of the art list screens (My Gallery and Collection). It shows the arts of its list in an
 * ArtListView, and runs the actions on the arts (ArtListAction) that the subclasses' menus choose.
 */
public abstract class ArtListActivity extends Activity implements ArtListListener, ArtListCallback, ChangeSaveStorageListener {

	/** Request code of the canvas opened from the list. */
	static final int REQUEST_CODE_OPEN_FILE = 260;
	/** Request code of the player and of the property screen. */
	static final int REQUEST_CODE_PLAYER = 262;
	static final int REQUEST_CODE_PROPERTY = 263;

	protected String logTag;
	ArtListView artListView;
	List<ArtInformation> artInformationList = new ArrayList<ArtInformation>();
	final Lock artListLock = new ReentrantLock();
	final Lock fileLock = new ReentrantLock();
	boolean isOperationEnabled = true;
	/** True while the "rebuild thumbnails?" question or its check is under way. */
	boolean isInitializing = false;
	AsyncTask<String, ?, ?> downloadTask;
	RegisterPaintVectorFileTask registerTask;
	SearchNewPaintVectorFileTask searchNewTask;
	View toolBarSpace2;
	View toolBarSpace3;
	View toolBarSpace4;

	protected ArtListActivity(String logTag) {
		this.logTag = logTag;
	}

	// region Hooks of the subclasses
	public abstract ArtListViewMode getArtListType();
	public abstract ViewMode getDisplayConfig();
	public abstract void setArtListViewMode(ViewMode viewMode);
	protected abstract int getTitleResId();
	protected abstract int getEmptyMessageResId();
	protected abstract List<ArtInformation> loadArtList();
	protected abstract void saveArtList(List<ArtInformation> list);
	protected abstract boolean isListEnabled(boolean hasArt, boolean allowCreateArt, boolean allowEdit);
	protected abstract Comparator<ArtInformation> getArtComparator();
	protected abstract void showItemMenu(ArtInformation art);
	protected abstract String getVectorFileFolderPath();
	protected abstract String getMovieFilePath(String artName);
	protected abstract boolean isUndoCacheExists(ArtInformation art);
	protected abstract void showNewCanvasDialog();
	protected abstract void dismissNewCanvasDialog();
	public abstract boolean isNetworkSyncEnabled();
	public abstract String getThumbnailPath(String artName);
	public abstract String getVectorFilePath(String artName);

	protected void onItemUpdated(ArtInformation item, int selectNum, int enableImport, short enableExport) {
	}

	protected void onItemRemoved(ArtInformation item) {
	}
	// endregion

	// region Life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_art_list);
		setTitle(getTitleResId());

		artListView = (ArtListView) findViewById(R.id.art_list_view);
		toolBarSpace2 = findViewById(R.id.art_list_tool_bar_space_2);
		toolBarSpace3 = findViewById(R.id.art_list_tool_bar_space_3);
		toolBarSpace4 = findViewById(R.id.art_list_tool_bar_space_4);
		artListView.setArtEmptyMessage(getEmptyMessageResId());
		artListView.setPermissionChecker(this);
		artListView.setSelectionListener(this);
		refreshList();
		// The zoom view shows the selected art: the newest one is selected first.
		if (!artInformationList.isEmpty()) {
			artListView.setCurrentSelectedArtIndex(0);
		}
		artListView.setMode(getDisplayConfig(), false);
		updateViews();

		// Registers the vector files found in the art folder that the list doesn't hold yet.
		if (ApplicationUtil.isStorageReadable()) {
			searchNewTask = new SearchNewPaintVectorFileTask(this);
			searchNewTask.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		artListView.resume();
	}

	@Override
	protected void onPause() {
		artListView.pause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String artName = (intent != null) ? intent.getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME) : null;
		ArtInformation art = (artName != null) ? findArt(artName) : null;
		if (requestCode == REQUEST_CODE_OPEN_FILE) {
			onArtClosing(art);
		}
		refreshList();
		updateViews();
		// The player restored a damaged art: the job it was opened for runs now.
		if (requestCode == REQUEST_CODE_PLAYER && resultCode == RESULT_OK && art != null
				&& intent.hasExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB)) {
			openArt(art, ArtListAction.fromIndex(intent.getIntExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, 0)));
		}
		// The property screen asks for the upload of the art.
		if (requestCode == REQUEST_CODE_PROPERTY && resultCode == RESULT_OK && art != null
				&& intent.getBooleanExtra("REQUEST_UPLOAD", false)) {
			openArt(art, ArtListAction.Upload);
		}
		// The property screen asks for the art to be restored in the player.
		if (requestCode == REQUEST_CODE_PROPERTY && resultCode == RESULT_OK && art != null
				&& intent.getBooleanExtra("REQUEST_PLAY_RESTORE", false)) {
			playToRestore(art, ArtListAction.Property);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.art_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		ArtInformation art = getSelectedItem();
		if (!isOperationEnabled) {
			return true;
		}
		if (id == R.id.menu_art_list_add) {
			showNewCanvasDialog();
		} else if (id == R.id.menu_art_list_action) {
			showItemMenu(art);
		} else if (art != null && id == R.id.menu_art_list_edit) {
			openArt(art, ArtListAction.Edit);
		} else if (art != null && id == R.id.menu_art_list_play) {
			openArt(art, ArtListAction.Play);
		} else if (art != null && id == R.id.menu_art_list_property) {
			openArt(art, ArtListAction.Property);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** The action button of the tool bar (android:onClick). */
	public void onClickActionButton(View view) {
		if (isOperationEnabled) {
			showItemMenu(getSelectedItem());
		}
	}

	/** The play button of the tool bar (android:onClick). */
	public void onClickPlayButton(View view) {
		ArtInformation art = getSelectedItem();
		if (isOperationEnabled && art != null) {
			openArt(art, ArtListAction.Play);
		}
	}

	/** The share button of the tool bar (android:onClick): share the selected art as a file. */
	public void onClickShareButton(View view) {
		ArtInformation art = getSelectedItem();
		if (!isOperationEnabled || art == null) {
			return;
		}
		StringResource str = StringResource.getInstance();
		OptionDialog dialog = new OptionDialog();
		dialog.setTitle(str.getText("MyGallery_FileTypeTitle"));
		dialog.addOption(new DialogOption().setText(str.getText("MyGallery_ExportPng")).setAction(new ApplyItemModeRunnable(this, art, ArtListAction.IntentImagePng)));
		dialog.addOption(new DialogOption().setText(str.getText("MyGallery_ExportJpg")).setAction(new ApplyItemModeRunnable(this, art, ArtListAction.IntentImageJpeg)));
		dialog.addOption(new DialogOption().setTextResId(R.string.art_list_share_art_file).setAction(new ApplyItemModeRunnable(this, art, ArtListAction.IntentArtIpv)));
		dialog.addOption(new DialogOption().setTextResId(R.string.cancel));
		dialog.show(this);
	}
	// endregion

	// region The list
	/** Reads the list from its store, sorts it and shows it. */
	void refreshList() {
		List<ArtInformation> list = loadArtList();
		Collections.sort(list, getArtComparator());
		artInformationList = list;
		ArtInformation selected = artListView.getSelectedArt();
		// The view gets its own copy: a removal animates on the old entries after the list dropped them.
		artListView.setArtItems(new ArrayList<ArtInformation>(list));
		if (selected != null) {
			int index = getArtIndex(selected.getArtName());
			artListView.setCurrentSelectedArtIndex(index);
		}
	}

	/** Saves the list, then shows it again. */
	void updateArtList(List<ArtInformation> list) {
		saveArtList(list);
		refreshList();
	}

	/** Shows the empty message and the arts again. */
	void updateEmptyState() {
		artListView.refreshArtItems();
	}

	/** Enables the tool bar buttons that apply to the selection. */
	void updateViews() {
		boolean hasArt = getSelectedItem() != null;
		boolean writable = ApplicationUtil.isStorageWritable();
		View action = findViewById(R.id.art_list_action_button);
		action.setEnabled(isListEnabled(hasArt, writable, writable && hasArt));
		findViewById(R.id.art_list_play_button).setEnabled(hasArt);
		findViewById(R.id.art_list_share_button).setEnabled(hasArt);
	}

	/** The art list view, once it is built. */
	ArtListView getArtListView() {
		return artListView;
	}

	ArtInformation getSelectedItem() {
		return artListView.getSelectedArt();
	}

	void selectIndex(int index) {
		artListView.setCurrentSelectedArtIndex(index);
		updateViews();
	}

	int getArtIndex(String artName) {
		for (int i = 0; i < artInformationList.size(); i++) {
			if (artInformationList.get(i).getArtName().equals(artName)) {
				return i;
			}
		}
		return -1;
	}

	private ArtInformation findArt(String artName) {
		int index = getArtIndex(artName);
		return (index != -1) ? artInformationList.get(index) : null;
	}

	/**
	 * Drops the arts at the given indices from the list, saves it, then animates their removal.
	 * @param indices Indices in ascending order.
	 */
	void removeItems(List<Integer> indices) {
		for (int i = indices.size() - 1; i >= 0; i--) {
			artInformationList.remove(indices.get(i).intValue());
		}
		saveArtList(artInformationList);
		artListView.animateArtsRemoval(indices);
	}

	/** The vector file and the thumbnail of the art are removed. */
	protected void deleteArtFiles(String artName) {
		String[] paths = { getVectorFilePath(artName), getThumbnailPath(artName) };
		for (String path : paths) {
			if (path != null && new File(path).exists() && !new File(path).delete()) {
				DebugLog.warn(logTag, "Couldn't delete the file: " + path);
			}
		}
	}

	/** Deletes the art and its files, and drops it from the list. */
	void deleteArt(ArtInformation art) {
		int index = (art != null) ? getArtIndex(art.getArtName()) : -1;
		if (index == -1) {
			return;
		}
		deleteArtFiles(art.getArtName());
		List<Integer> indices = new ArrayList<Integer>(1);
		indices.add(index);
		removeItems(indices);
		onArtUnloaded(art);
		onItemRemoved(art);
		updateViews();
	}

	boolean canDeleteArt() {
		return getSelectedItem() != null;
	}

	void deleteThumbnail(String artName) {
		String path = getThumbnailPath(artName);
		if (path != null && new File(path).exists() && !new File(path).delete()) {
			DebugLog.warn(logTag, "Couldn't delete the thumbnail: " + path);
		}
	}

	/**
	 * Writes the thumbnail of the art from its vector file. Runs on a background thread.
	 * @param refresh Whether the art's item in the list is loaded again afterwards.
	 */
	void createThumbnail(ArtInformation art, boolean refresh) {
		String vectorPath = getVectorFilePath(art.getArtName());
		String thumbnailPath = getThumbnailPath(art.getArtName());
		NativeInvoker invoker = null;
		int handle = -1;
		try {
			invoker = NativeInvoker.getInvoker();
			handle = invoker.openPaintVectorFile(vectorPath, art, false);
			if (handle == -1 || !invoker.createThumbnailImageFromPaintVectorFile(handle, thumbnailPath)) {
				DebugLog.warn(logTag, "Couldn't create the thumbnail: " + thumbnailPath);
			}
		} catch (IOException e) {
			DebugLog.warn(logTag, "Couldn't open the vector file: " + vectorPath, e);
		} catch (NativeException e) {
			DebugLog.warn(logTag, "Couldn't open the vector file: " + vectorPath, e);
		} finally {
			closeVectorFile(invoker, handle);
		}
		if (refresh) {
			final int index = getArtIndex(art.getArtName());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					artListView.refreshArtAt(index);
				}
			});
		}
	}

	private static void closeVectorFile(NativeInvoker invoker, int handle) {
		if (invoker != null && handle != -1) {
			try {
				invoker.closePaintVectorFile(handle);
			} catch (NativeException e) {
				DebugLog.warn("ArtListActivity", "closePaintVectorFile() failed.", e);
			}
		}
	}

	/**
	 * Reads the summary of a vector file.
	 * @param fix Whether a damaged file is repaired while it is opened.
	 * @return The summary, or null if the file can't be opened.
	 */
	static ArtVectorFileInformation readVectorFileInformation(String path, ArtInformation art, boolean fix) throws IOException, NativeException {
		NativeInvoker invoker = NativeInvoker.getInvoker();
		int handle = invoker.openPaintVectorFile(path, art, fix);
		if (handle == -1) {
			throw new IOException("Can't open the vector file.");
		}
		try {
			return invoker.readPaintVectorFileInformation(handle);
		} finally {
			closeVectorFile(invoker, handle);
		}
	}

	static boolean isVectorFileDamaged(ArtListActivity activity, String path, ArtInformation art, boolean fix) throws IOException, NativeException {
		ArtVectorFileInformation info = readVectorFileInformation(path, art, fix);
		return info == null || info.isDamaged();
	}

	boolean isDamagedPaintVectorFile(ArtInformation art, boolean fix) throws IOException, NativeException {
		return isVectorFileDamaged(this, getVectorFilePath(art.getArtName()), art, fix);
	}

	/**
	 * Builds the art information of a vector file from its meta information, and writes its thumbnail.
	 * @param adjustArtName Whether the name in the meta information is set to the file's name.
	 * @param error Receives the error message on failure.
	 * @return The art information, or null on failure.
	 */
	static ArtInformation createArtInformation(ArtListActivity activity, String ipvPath, boolean adjustArtName, StringBuilder error) {
		String artName = ApplicationUtil.getNonExtentionIPVNameFromPath(ipvPath);
		NativeInvoker invoker = null;
		int handle = -1;
		try {
			invoker = NativeInvoker.getInvoker();
			handle = invoker.openPaintVectorFile(ipvPath, null, false);
			ArtMetaInformation meta = (handle != -1) ? invoker.readArtMetaInformationFromPaintVectorFile(handle) : null;
			if (meta == null) {
				error.append(StringResource.getInstance().getText("Iwt_Error_File_Open"));
				return null;
			}
			if (adjustArtName && !artName.equals(meta.getArtName())) {
				meta.setArtName(artName);
				invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
			}
			ArtInformation art = new ArtInformation();
			art.setArtName(artName);
			art.setArtDirection(meta.getArtDirection());
			art.setWidth(meta.getWidth());
			art.setHeight(meta.getHeight());
			art.setArtistName(meta.getArtistName());
			art.setCanvasBackgroundColor(meta.getCanvasBackgroundColor());
			Date now = new Date();
			art.setStartDate(meta.getStartDate() != null ? meta.getStartDate() : now);
			art.setLastEditDate(meta.getLastEditDate() != null ? meta.getLastEditDate() : now);
			String thumbnailPath = activity.getThumbnailPath(artName);
			invoker.createThumbnailImageFromPaintVectorFile(handle, thumbnailPath);
			// The list shows the thumbnail in the size recorded here.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbnailPath, bounds);
			art.setThumbnailWidth(Math.max(bounds.outWidth, 0));
			art.setThumbnailHeight(Math.max(bounds.outHeight, 0));
			return art;
		} catch (IOException e) {
			error.append(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e));
		} catch (NativeException e) {
			error.append(ApplicationUtil.getErrorMessageFromNativeException(e));
		} finally {
			closeVectorFile(invoker, handle);
		}
		return null;
	}

	void registerNewArts(List<String> artNames) {
		registerTask = new RegisterPaintVectorFileTask(this);
		registerTask.execute(artNames.toArray(new String[0]));
	}

	/** A file in the art folder that can't be read: the user is told. May run on any thread. */
	void handleInvalidArt(final String artName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showErrorMessage(getString(R.string.art_list_error_invalid_art).replace("###ART_NAME###", artName));
			}
		});
	}

	/** The import: the .ipv files of the external folder are offered in a check list. */
	void importArts() {
		new SearchImportPaintVectorFileTask(this).execute();
	}

	void showImportFileList(List<String> paths) {
		String[] names = new String[paths.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = new File(paths.get(i)).getName();
		}
		boolean[] checked = new boolean[names.length];
		new AlertDialog.Builder(this)
			.setTitle(R.string.my_gallery_import_art_select)
			.setMultiChoiceItems(names, checked, new MultiChoiceListener(this, checked))
			.setPositiveButton(R.string.ok, new MultiSelectConfirmListener(this, paths, checked))
			.setNegativeButton(R.string.cancel, new CancelDialogListener(this))
			.show();
	}
	// endregion

	// region Actions
	/** Runs the action on the art: a damaged art is restored first. */
	void openArt(ArtInformation art, ArtListAction action) {
		if (!ApplicationUtil.isStorageReadable()) {
			showErrorMessage(ApplicationUtil.getStorageUnreadableMessage());
			return;
		}
		switch (ArtActionSwitchMap.SWITCH_MAP[action.ordinal()]) {
		case 1: // Edit
		case 4: // Upload
			ArtVectorFileInformation info;
			NativeInvoker invoker;
			try {
				invoker = NativeInvoker.getInvoker();
				info = readVectorFileInformation(getVectorFilePath(art.getArtName()), art, false);
			} catch (IOException e) {
				showErrorMessage(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e));
				return;
			} catch (NativeException e) {
				showErrorMessage(ApplicationUtil.getErrorMessageFromNativeException(e));
				return;
			}
			if (info == null || info.isDamaged()) {
				new AutomaticRestoreArtTask(this, art, action).execute();
			} else if (action == ArtListAction.Upload) {
				startActivity(new Intent(this, ArtUploaderActivity.class)
					.putExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_NAME, art.getArtName())
					.putExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_WIDTH, art.getWidth())
					.putExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_HEIGHT, art.getHeight()));
			} else if (checkStorageForEdit(art, invoker, action.ordinal(), info) == 0) {
				onArtOpening(art);
				startActivityForResult(new Intent(this, CanvasActivity.class)
					.putExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME, art.getArtName()), REQUEST_CODE_OPEN_FILE);
			}
			break;
		case 2: // Play
			startActivityForResult(new Intent(this, VectorPlayerActivity.class)
				.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_LIST_TYPE, getArtListType().ordinal())
				.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_NAME, art.getArtName())
				.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, art.getWidth())
				.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, art.getHeight()), REQUEST_CODE_PLAYER);
			break;
		case 3: // Property
			startActivityForResult(new Intent(this, ArtPropertyActivity.class).putExtra("ART_NAME", art.getArtName()), REQUEST_CODE_PROPERTY);
			break;
		case 5:
			new ExportArtPictureTask(this, art).shareAsPng();
			break;
		case 6:
			new ExportArtPictureTask(this, art).shareAsJpeg();
			break;
		case 7:
			new ExportArtPictureTask(this, art).saveAsPng();
			break;
		case 8:
			new ExportArtPictureTask(this, art).saveAsJpeg();
			break;
		case 9:
			new DuplicateArtTask(this, art).execute();
			break;
		case 10:
			new ExportPaintVectorFileTask(this, art).shareVectorFile();
			break;
		case 11:
			new ExportPaintVectorFileTask(this, art).saveFile();
			break;
		case 12:
			startActivity(new Intent(this, ClipStudioActivity.class).putExtra("ART_NAME", art.getArtName()));
			break;
		default:
			break;
		}
	}

	/** The action chosen from a menu or a runnable. */
	void applyItemMode(ArtInformation art, ArtListAction action) {
		openArt(art, action);
	}

	/** The restore failed: the user may play the art in the player's restore mode, which repairs it. */
	void showRestoreErrorDialog(final ArtInformation art, final ArtListAction origin) {
		new AlertDialog.Builder(this)
			.setTitle(StringResource.getInstance().getText("Error"))
			.setMessage(R.string.art_list_restore_error)
			.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					playToRestore(art, origin);
				}
			})
			.setNegativeButton(R.string.cancel, new CancelDialogListener(this))
			.show();
	}

	/** Plays the art in the player's restore mode; the job it was opened for runs when it is restored. */
	void playToRestore(ArtInformation art, ArtListAction origin) {
		startActivityForResult(new Intent(this, VectorPlayerActivity.class)
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_LIST_TYPE, getArtListType().ordinal())
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_NAME, art.getArtName())
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, art.getWidth())
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, art.getHeight())
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_MODE, true)
			.putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, origin.ordinal()), REQUEST_CODE_PLAYER);
	}

	/** @return 0 when the storage allows the edit. */
	protected int checkStorageForEdit(ArtInformation art, NativeInvoker invoker, int commandType, ArtVectorFileInformation vectorFileInfo) {
		if (!ApplicationUtil.isStorageWritable()) {
			showErrorMessage(ApplicationUtil.getStorageUnwritableMessage());
			return 1;
		}
		return 0;
	}

	/** A new canvas of the given size opens. */
	void openNewCanvas(int width, int height, short dpi) {
		dismissNewCanvasDialog();
		startActivityForResult(new Intent(this, CanvasActivity.class)
			.putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, width)
			.putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, height)
			.putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_DPI, dpi), REQUEST_CODE_OPEN_FILE);
	}

	protected void onArtSelected(ArtInformation art, ArtListAction onSelectedPost) {
		updateViews();
		if (art != null && onSelectedPost != null && onSelectedPost != ArtListAction.None) {
			openArt(art, onSelectedPost);
		}
	}

	public void onArtOpening(ArtInformation art) {
	}

	public void onArtClosing(ArtInformation art) {
	}

	public void onArtUnloaded(ArtInformation art) {
	}

	protected void onItemActionFinished(ArtInformation art, boolean isAdded, ArtListAction action) {
		refreshList();
		updateViews();
	}

	/** The save storage: the arts are moved there, or (to external only) the list switches without moving them. */
	void confirmChangeStorage(boolean toExternal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setMessage(R.string.art_list_move_arts_confirm)
			.setPositiveButton(R.string.art_list_move_arts, new MoveStorageListener(this, toExternal))
			.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		if (toExternal) {
			builder.setNeutralButton(R.string.art_list_switch_storage, new SwitchStorageListener(this));
		}
		builder.show();
	}
	// endregion

	// region Messages
	void showErrorMessage(String message) {
		new AlertDialog.Builder(this)
			.setTitle(StringResource.getInstance().getText("Error"))
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DismissDialogListener(this))
			.show();
	}

	/** Shows a message; ###STORAGE_PATH### and ###IMPORT_PATH### are replaced by the folders. */
	void showMessage(int resId) {
		String folder = getVectorFileFolderPath();
		String importFolder = ApplicationUtil.getExternalStorageAppDirectoryPath();
		new AlertDialog.Builder(this)
			.setMessage(getString(resId).replace("###STORAGE_PATH###", String.valueOf(folder)).replace("###IMPORT_PATH###", String.valueOf(importFolder)))
			.setPositiveButton(R.string.ok, new EmptyDialogListener(this))
			.show();
	}

	/** The external storage may come back (the card is inserted again): the user may retry. */
	boolean isStorageRetryAvailable() {
		return SharedConfigurations.migrateConfigurations().getUseExternalStorage();
	}

	void showStorageRetryDialog() {
		new AlertDialog.Builder(this)
			.setMessage(ApplicationUtil.getStorageUnreadableMessage())
			.setPositiveButton(R.string.art_list_retry, new RetryDialogListener(this))
			.setNegativeButton(R.string.cancel, new CancelDialogListener(this))
			.show();
	}

	/** The art's file is missing. */
	void showFileOpenError() {
		showErrorMessage(StringResource.getInstance().getText("Iwt_Error_File_Open"));
	}

	/** The art's file is missing while online: the user may drop the arts whose file is gone. */
	void confirmDeleteRemovedArts() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.art_list_delete_removed_arts_confirm)
			.setPositiveButton(R.string.ok, new DeleteRemovedVectorFileListener(this))
			.setNegativeButton(R.string.cancel, new IgnoreDialogListener(this))
			.show();
	}

	boolean hasVectorFile(ArtInformation art) {
		String path = (art != null) ? getVectorFilePath(art.getArtName()) : null;
		return path != null && new File(path).length() > 0;
	}

	boolean isNetworkConnected() {
		return ApplicationUtil.isNetworkConnected();
	}
	// endregion

	// region ArtListListener
	@Override
	public String resolveThumbnailPath(String artName) {
		return getThumbnailPath(artName);
	}

	@Override
	public String resolveVectorFilePath(String artName) {
		return getVectorFilePath(artName);
	}

	@Override
	public boolean isEnabled() {
		return isNetworkSyncEnabled();
	}

	@Override
	public boolean isSelectable(ArtInformation art) {
		return hasVectorFile(art);
	}
	// endregion

	// region ArtListCallback
	@Override
	public void onSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt) {
		onArtSelected(newArt, ArtListAction.None);
	}

	/** A double tap in the table zooms into the art; a tap on the zoomed art opens it. */
	@Override
	public void onArtTapped(int index, ArtInformation art) {
		if (!isOperationEnabled) {
			return;
		}
		if (artListView.getCurrentMode() == ViewMode.Table) {
			artListView.setCurrentSelectedArtIndex(index);
			if (artListView.setMode(ViewMode.Zoom)) {
				setArtListViewMode(ViewMode.Zoom);
			}
		} else {
			onArtSelected(art, getArtListType() == ArtListViewMode.MyGallery ? ArtListAction.Edit : ArtListAction.Play);
		}
	}

	@Override
	public void onArtPinchedIn(int index, ArtInformation art) {
		if (artListView.setMode(ViewMode.Table)) {
			setArtListViewMode(ViewMode.Table);
		}
	}

	@Override
	public void onArtsRemoved(List<Integer> indices) {
		artListView.setArtItems(new ArrayList<ArtInformation>(artInformationList));
		updateViews();
	}

	@Override
	public void onThumbnailLoadFailed(ArtInformation art) {
		if (!isInitializing) {
			isInitializing = true;
			runOnUiThread(new ThumbnailErrorRunnable(this));
		}
	}

	@Override
	public void onVectorLoadStarted(ArtInformation art) {
	}

	@Override
	public void onVectorLoadFailed(ArtInformation art) {
	}

	@Override
	public void onVectorLoadFinished(ArtInformation art) {
		updateViews();
	}
	// endregion

	// region ChangeSaveStorageListener (the storage move)
	@Override
	public void onChangeStorageStarted() {
		isOperationEnabled = false;
		artListView.setVisibleWaitIndicator(true);
	}

	@Override
	public void onChangeStorageSucceeded() {
		isOperationEnabled = true;
		artListView.setVisibleWaitIndicator(false);
		refreshList();
		updateViews();
	}

	@Override
	public void onChangeStorageCancelled() {
		isOperationEnabled = true;
		artListView.setVisibleWaitIndicator(false);
	}

	/** The storage move failed with this message. */
	@Override
	public void onChangeStorageFailed(String errorMessage) {
		onChangeStorageCancelled();
		showErrorMessage(errorMessage);
	}
	// endregion
}
