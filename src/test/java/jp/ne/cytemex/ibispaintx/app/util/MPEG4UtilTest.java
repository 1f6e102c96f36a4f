/*
 * Builds a tiny H.264 byte stream with Nal, muxes it with MPEG4Util.createMP4File and reads the
 * result back with mp4parser. Nal writes the start code straight into the shared stream. It keeps
 * the unit's own bytes until end(), which adds the stop bit and padding and appends them. So each
 * Nal must be ended before the next one is created.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.robolectric.RobolectricTestRunner;

/** The movie maker's mux: an H.264 stream as the encoder writes it becomes an .mp4. */
@RunWith(RobolectricTestRunner.class)
public class MPEG4UtilTest {

	/** Writes the bits of one NAL unit (exp-Golomb codes included) after a start code. */
	private static final class Nal {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * current holds the bits of the byte being filled, and count how many of them there are, 0
		 * to 7 between calls.
		 */
		private int current;
		private int count;

		Nal(ByteArrayOutputStream stream, int header) {
			stream.write(0);
			stream.write(0);
			stream.write(0);
			stream.write(1);
			out.write(header);
		}

		/**
		 * Writes the low bits of value, most significant first. For example, u(4, 5) adds 0101.
		 */
		Nal u(int bits, int value) {
			for (int i = bits - 1; i >= 0; i--) {
				current = (current << 1) | ((value >> i) & 1);
				if (++count == 8) {
					out.write(current);
					current = 0;
					count = 0;
				}
			}
			return this;
		}

		Nal ue(int value) {
			int length = 32 - Integer.numberOfLeadingZeros(value + 1);
			// Exp-Golomb coding: value + 1 in binary, after one fewer zeros than its bit length.
			// ue(2) writes 3 as 011, and ue(0) writes just 1.
			return u(length - 1, 0).u(length, value + 1);
		}

		/**
		 * The stop bit, then zeros until count returns to 0, so the unit ends on a whole byte.
		 */
		void end(ByteArrayOutputStream stream) {
			u(1, 1);
			while (count != 0) {
				u(1, 0);
			}
			stream.write(out.toByteArray(), 0, out.size());
		}
	}

	/** A 16x16 baseline stream: SPS, PPS, an IDR slice, then one P slice per further frame. */
	private static byte[] h264(int frames) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new Nal(stream, 0x67).u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0)
				.u(1, 1).u(1, 1).u(1, 0).u(1, 0).end(stream);
		new Nal(stream, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
				.ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0).end(stream);
		new Nal(stream, 0x65).ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0).u(8, 0xA5).end(stream);
		for (int frame = 1; frame < frames; frame++) {
			new Nal(stream, 0x41).ue(0).ue(5).ue(0).u(4, frame).u(1, 0).u(1, 0).u(1, 0).ue(0).u(8, 0xA5).end(stream);
		}
		return stream.toByteArray();
	}

	@Test
	public void anH264StreamIsMuxedIntoAnMp4() throws Exception {
		File folder = Files.createTempDirectory("movie").toFile();
		File stream = new File(folder, "movie.h264");
		Files.write(stream.toPath(), h264(3));
		File mp4 = new File(folder, "movie.mp4");

		// null means success. The 30 fps rate shows as timescale 30, and the IDR slice plus two P
		// slices become three samples.
		assertNull(MPEG4Util.createMP4File(stream.getPath(), 30f, null, mp4.getPath()));
		try (IsoFile iso = new IsoFile(mp4)) {
			MovieBox movie = iso.getMovieBox();
			assertNotNull(movie);
			TrackBox track = movie.getBoxes(TrackBox.class).get(0);
			assertEquals("vide", track.getMediaBox().getHandlerBox().getHandlerType());
			assertEquals(30, track.getMediaBox().getMediaHeaderBox().getTimescale());
			assertEquals(3, track.getSampleTableBox().getSampleSizeBox().getSampleCount());
		}

		// A missing output path or an unreadable stream gives the error text.
		assertEquals("Parameter is/are invalid.", MPEG4Util.createMP4File(stream.getPath(), 30f, null, ""));
		assertNotNull(MPEG4Util.createMP4File(new File(folder, "none.h264").getPath(), 30f, null, new File(folder, "none.mp4").getPath()));
	}
}
