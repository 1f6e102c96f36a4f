/*
 * ENGINE STAND-IN, its Java half (not the real painting engine, and not part of the app): called by
 * the engine stand-in in stubs/native. It draws nothing. When a My Gallery canvas (Edit mode) ends,
 * a new art gets a vector file holding only its size (read back by stubs/native/vector_files.c) and
 * a blank thumbnail. After a Convert canvas starts, it runs the upload on a thread of its own
 * through the app's request classes: publish the art URL, send the vector file in blocks, then the
 * art's movie file where one exists (none is made) to the movie service of the upload settings,
 * write the upload state, art URL and movie service into the art's meta, and report progress, the
 * end (back) or an error to the canvas' listener. When the Convert canvas ends first (Back), the run
 * is cancelled and the art stays not uploaded. The request classes' native callbacks come back
 * through answer and progress.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasMode;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.uploader.MovieService;
import jp.ne.cytemex.ibispaintx.app.uploader.api.PublishArtUrlRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.api.UploadArtVectorRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.api.UploadMovieRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.youtube.UploadYouTubeMovieRequest;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.Md5Util;

public final class EngineStandIn extends Thread {
	/** The start of a vector file the stand-in writes; the art's width and height follow. */
	private static final String VECTOR_FILE_HEADER = "stand-in vector file ";
	private static final int BLOCK_SIZE = 256 * 1024;
	private static long lastAddress = 0;
	private static volatile EngineStandIn current = null;

	private final long address = ++lastAddress;
	private final ArtInformation art;
	private final CanvasViewEventListener listener;
	/** The step under way, as getArtUploadStateNative gives it: 1 publish, 2 movie, 3 vector file. */
	private volatile int state = 0;
	private volatile boolean cancelled = false;
	private volatile Object request = null;
	private String answer = null;
	private String error = null;
	private int block = 0;
	private int blockCount = 1;

	private EngineStandIn(ArtInformation art, CanvasViewEventListener listener) {
		this.art = art;
		this.listener = listener;
	}

	/** The canvas got its listener (after initializeCanvas): a Convert canvas starts the upload. */
	static void canvasStarted(CanvasMode mode, ArtInformation art, CanvasViewEventListener listener) {
		if (mode == CanvasMode.Convert && art != null && listener != null) {
			current = new EngineStandIn(art, listener);
			current.start();
		}
	}

	/** The canvas ends: a Convert canvas' upload is cancelled; a My Gallery art without a vector file or thumbnail gets them. */
	static void canvasTerminated(CanvasMode mode, ArtInformation art, CanvasViewEventListener listener) {
		if (mode == CanvasMode.Convert) {
			cancelUpload();
		}
		if (mode != CanvasMode.Edit || art == null) {
			return;
		}
		try {
			File vector = new File(ApplicationUtil.getMyGalleryVectorFilePath(art.getArtName()));
			if (vector.length() <= 0) {
				Files.write(vector.toPath(), (VECTOR_FILE_HEADER + art.getWidth() + " " + art.getHeight() + "\n").getBytes(StandardCharsets.US_ASCII));
			}
			if (!new File(ApplicationUtil.getMyGalleryThumbnailPath(art.getArtName())).exists()) {
				ApplicationUtil.createArtTransparentThumbnailImage(ArtListViewMode.MyGallery, art);
			}
		} catch (Exception e) {
			DebugLog.error("EngineStandIn", "Can't write the vector file.", e);
		}
	}

	static int getUploadState() {
		EngineStandIn run = current;
		return run != null ? run.state : 0;
	}

	static void cancelUpload() {
		EngineStandIn run = current;
		if (run == null || run.cancelled) {
			return;
		}
		run.cancelled = true;
		Object request = run.request;
		if (request instanceof PublishArtUrlRequest) {
			((PublishArtUrlRequest) request).cancel();
		} else if (request instanceof UploadArtVectorRequest) {
			((UploadArtVectorRequest) request).cancel();
		} else if (request instanceof UploadMovieRequest) {
			((UploadMovieRequest) request).stopUpload();
		} else if (request instanceof UploadYouTubeMovieRequest) {
			((UploadYouTubeMovieRequest) request).stopUpload();
		}
	}

	/** A request's end: its result, or its error; neither when it was cancelled. */
	static void answer(long address, String value, String errorMessage) {
		EngineStandIn run = current;
		if (run != null && run.address == address) {
			run.answer = value;
			run.error = errorMessage;
		}
	}

	static void progress(long address, long done, long total) {
		EngineStandIn run = current;
		if (run != null && run.address == address && total > 0) {
			run.listener.onCanvasViewChangedProgressBarValue((run.block + (float) done / total) / run.blockCount, true);
		}
	}

	/** Waits for a request thread and gives its answer; an error or a cancel ends the run. */
	private String await(Thread thread) throws IOException, InterruptedException {
		request = thread;
		thread.join();
		if (cancelled || error != null || answer == null) {
			throw new IOException(error);
		}
		return answer;
	}

	private static byte[] zip(String fileName, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(fileName));
		zip.write(data);
		zip.close();
		return out.toByteArray();
	}

	/** The blocks, zipped; the last one with the art's title, description, tags and movie service, and the art's page as its movie status URL (no movie is sent yet). */
	private void uploadVectorFile(File vector, String artUrl, ArtMetaInformation meta) throws IOException {
		UploadArtVectorRequest sender = new UploadArtVectorRequest();
		request = sender;
		byte[] data = Files.readAllBytes(vector.toPath());
		blockCount = Math.max(1, (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE);
		for (block = 0; block < blockCount; block++) {
			byte[] zip = zip(vector.getName(), Arrays.copyOfRange(data, block * BLOCK_SIZE, Math.min(data.length, (block + 1) * BLOCK_SIZE)));
			String failure = block < blockCount - 1 ? sender.uploadVectorBlock(artUrl, block + 1, vector.getName(), zip, address)
					: sender.uploadLastBlock(artUrl, block + 1, Md5Util.md5OfFile(vector), vector.getName(), zip, meta.getArtName(), meta.getDescription(),
							meta.getMovieService(), artUrl, art.getArtName(), meta.getArtTag(), address);
			if (failure != null || cancelled) {
				throw new IOException(failure);
			}
		}
	}

	private void uploadMovie(File movie, String artUrl, ArtMetaInformation meta) throws IOException, InterruptedException {
		block = 0;
		blockCount = 1;
		answer = null;
		if (meta.getMovieService() == MovieService.YouTube.ordinal()) {
			UploadYouTubeMovieRequest upload = new UploadYouTubeMovieRequest(address);
			upload.setUploadMovieTitle(meta.getArtName());
			upload.setUploadMovieDescription(meta.getDescription());
			upload.setUploadMovieKeywords(meta.getArtTag());
			upload.setUploadArtUrl(artUrl);
			upload.setUploadMovieFilePath(movie.getPath());
			upload.startUpload();
			await(upload);
		} else {
			UploadMovieRequest upload = new UploadMovieRequest(address);
			upload.setArtUrl(artUrl);
			upload.setUploadMovieFilePath(movie.getPath());
			upload.startUpload();
			await(upload);
		}
	}

	/**
	 * Reads the art's meta, with the movie service of the upload settings: the user's YouTube account
	 * when it is to be used, else the service's own. With an art URL, writes it into the meta with the
	 * service and the state 1 (waiting: the service's status check tells the rest).
	 */
	private ArtMetaInformation meta(String path, String artUrl) throws IOException, NativeException {
		NativeInvoker invoker = NativeInvoker.getInvoker();
		int handle = invoker.openPaintVectorFile(path, art, false);
		if (handle == -1) {
			throw new IOException("Can't open the vector file.");
		}
		try {
			ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
			meta.setMovieService((SharedConfigurations.getInstance().getUploadMyYouTubeAccount() ? MovieService.YouTube : MovieService.IbisAws).ordinal());
			if (artUrl != null) {
				meta.setArtUploadState(1);
				meta.setArtUrl(artUrl);
				invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
			}
			return meta;
		} finally {
			invoker.closePaintVectorFile(handle);
		}
	}

	@Override
	public void run() {
		listener.onCanvasViewChangedWaitIndicatorVisible(true, 0);
		listener.onCanvasViewChangedProgressBarVisible(true);
		try {
			String path = ApplicationUtil.getMyGalleryVectorFilePath(art.getArtName());
			ArtMetaInformation meta = meta(path, null);
			state = 1;
			PublishArtUrlRequest publish = new PublishArtUrlRequest(address);
			publish.publish(ApplicationUtil.getLanguage());
			String artUrl = await(publish);
			state = 3;
			uploadVectorFile(new File(path), artUrl, meta);
			File movie = new File(ApplicationUtil.getMovieFilePath(art.getArtName()));
			if (movie.length() > 0) {
				state = 2;
				uploadMovie(movie, artUrl, meta);
			}
			meta(path, artUrl);
			listener.onCanvasViewBackButtonTapped(false);
		} catch (Exception e) {
			if (!cancelled) {
				listener.onCanvasViewThrowNativeException(0, ApplicationUtil.createExceptionErrorMessage(null, e), "");
			}
		}
	}
}
