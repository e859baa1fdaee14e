/*
 * Checks BitmapLoader on a file and on a resource: it loads at full size with no demand or a full
 * one, and loads smaller when the requested size is well below the image.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsAFileOrAResourceSmallerOnDemand() throws IOException {
		File png = folder.newFile("image.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A blank 400x300 PNG serves as the file, since only its size matters.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(400, BitmapLoader.loadBitmapSafe(png.getPath(), 400, 300).getWidth());
		// A demand of a quarter of each side gives 200, half the width.
		assertEquals(200, BitmapLoader.loadBitmapSafe(png.getPath(), 100, 75).getWidth());

		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Without a demand the resource keeps its width of 198.
		assertEquals(198, BitmapLoader.loadBitmapSafe(R.drawable.background, resources).getWidth());
		// the 198x128 image is three times the demand: halved; a detail level of 4 halves once more
		assertEquals(99, BitmapLoader.loadBitmapSafe(R.drawable.background, resources, 66, 42, 5).getWidth());
		assertEquals(49, BitmapLoader.loadBitmapSafe(R.drawable.background, resources, 66, 42, 4).getWidth());
	}
}
