/*
 * Muxes an optional raw H.264 video stream and an optional audio file into an MP4 file using the
 * mp4parser library. createMP4File catches IOException and RuntimeException and returns an error
 * message instead of throwing, or null on success. It also treats a missing or empty output file
 * as a failure.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.h264.H264TrackImpl;

public final class MPEG4Util {
	private MPEG4Util() {
		;
	}

	/**
	 * Either input path may be null or empty to omit that track; only the output path is required.
	 * fps sets the video track's timescale and per-frame duration.
	 */
	public static final String createMP4File(String inputH264FilePath, float fps, String inputPCMFilePath, String outputMP4FilePath){
		String result = null;
		if(outputMP4FilePath == null || outputMP4FilePath.length() <= 0) {
			result = "Parameter is/are invalid.";
		}else {
			FileDataSourceImpl video = null, audio = null;
			Movie movie = new Movie();
			FileOutputStream fos = null;
			try {
				if(inputH264FilePath != null && inputH264FilePath.length() > 0) {
					// The NTSC matches are exact float comparisons, so only these literal values
					// take the 1001 path; e.g. 29.97 gives 30000/1001, about 29.97 fps.
					int timeScale, frameDuration;
					// NTSC-style frame rates use a frame duration of 1001
					if(fps == 14.985f) {
						timeScale = 15000;
						frameDuration = 1001;
					} else if(fps == 23.976f) {
						timeScale = 24000;
						frameDuration = 1001;
					} else if(fps == 29.97f) {
						timeScale = 30000;
						frameDuration = 1001;
					} else if((int)fps == fps){
						timeScale = (int)fps;
						frameDuration = 1;
					}else {
						// Other fractional rates keep three decimals; e.g. 12.5 gives 12500 ticks
						// per second with 1000-tick frames.
						timeScale = (int)(1000*fps);
						frameDuration = 1000;
					}
					video = new FileDataSourceImpl(inputH264FilePath);
					movie.addTrack(new H264TrackImpl(video, "eng", timeScale, frameDuration));
				}
				if(inputPCMFilePath != null && inputPCMFilePath.length() > 0) {
					audio = new FileDataSourceImpl(inputPCMFilePath);
					// The audio file is parsed as an AAC track.
					movie.addTrack(new AACTrackImpl(audio));
				}
				Container mp4 = new DefaultMp4Builder().build(movie);
				// The output file is opened only after the container has been built, so a build
				// failure never touches the output path.
				fos = new FileOutputStream(outputMP4FilePath);
				FileChannel fc = fos.getChannel();
				mp4.writeContainer(fc);
				fos.flush();
			}catch(IOException e) {
				DebugLog.error("MPEG4Util", "I/O error occurred.", e);
				result = ApplicationUtil.createExceptionErrorMessage("Failed to create the mp4 file.", e);
				return result;
			}catch(RuntimeException e) {
				DebugLog.error("MPEG4Util", "An error occurred.", e);
				result = ApplicationUtil.createExceptionErrorMessage("Failed to create the mp4 file.", e);
				return result;
			}finally {
				// The output stream is closed before the sources; close failures are only logged
				// and do not change the result.
				if(fos != null) {
					try {
						fos.close();
					}catch(IOException e) {
						DebugLog.warn("MPEG4Util", "close() failed.", e);
					}
				}
				if(audio != null) {
					try {
						audio.close();
					}catch(IOException e) {
						DebugLog.warn("MPEG4Util", "close() failed.", e);
					}
				}
				if(video != null) {
					try {
						video.close();
					}catch(IOException e) {
						DebugLog.warn("MPEG4Util", "close() failed.", e);
					}
				}
			}
			// Reached only when no exception was caught; a missing or zero-length file still
			// becomes an error message.
			File outputFile = new File(outputMP4FilePath);
			if(!outputFile.exists() || outputFile.length() <= 0) {
				result = "Output file was not created.";
			}
		}
		return result;
	}
}
