package jp.ne.cytemex.ibispaintx.app.title;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.ServiceStandIn;

/**
 * The start of the program on its host here: starts the service stand-in on a copy of its data
 * folder, launches the launcher activity under Robolectric and saves a screenshot of the first
 * screen to target/title-screen.png. Not part of the plain test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
	@Test
	public void start() throws Exception {
		Path data = Paths.get("target/service-data");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(Paths.get("stubs/server/data").relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		ServiceStandIn service = ServiceStandIn.start(data.toFile());
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
		for (int i = 0; i < 30; i++) {
			// lets the ranking strip load from the service
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File(System.getProperty("screenshot", "target/title-screen.png"));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title screen saved to " + file.getAbsolutePath());
		service.stop();
	}
}
