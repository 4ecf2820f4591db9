/*
 * Checks that CoverLoader decodes a song's cover from the file path in coverImgUrl and keeps one
 * bitmap per kind: thumbnail, blur and round. A repeat load returns the very same instance. A null
 * song, a null url or a file that isn't there gives a default cover instead; the default thumbnail
 * is 64 px wide, and the round kind is 160 px wide whether decoded or default.
 */
package com.selrito.audioplayer;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoverLoaderTest {

    /**
     * A fresh bean on each call shows that the repeat loads below do not rely on reusing a bean
     * instance.
     */
    private static AudioBean song(String cover) {
        AudioBean song = new AudioBean();
        song.setCoverImgUrl(cover);
        return song;
    }

    @Test
    public void coversComeFromTheFileCachedPerType() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x6 PNG, so the thumbnail's 8x6 size shows it is the decoded file unscaled, while
            // round is 160 wide.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoverLoader loader = CoverLoader.getInstance();
        Bitmap thumbnail = loader.loadThumbnail(song(file.getPath()));
        Bitmap blur = loader.loadBlur(song(file.getPath()));
        Bitmap round = loader.loadRound(song(file.getPath()));
        assertEquals(8, thumbnail.getWidth());
        assertEquals(6, thumbnail.getHeight());
        assertNotSame(thumbnail, blur);
        assertNotSame(thumbnail, round);
        assertNotSame(blur, round);
        // New beans with the same path give back the same instances for each of the three kinds.
        assertSame(thumbnail, loader.loadThumbnail(song(file.getPath())));
        assertSame(blur, loader.loadBlur(song(file.getPath())));
        assertSame(round, loader.loadRound(song(file.getPath())));
        assertEquals(160, round.getWidth());
    }

    @Test
    public void missingSongUrlOrFileGivesTheDefaultCover() {
        // As on a device, a file that is not there decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CoverLoader loader = CoverLoader.getInstance();
        // A null song, a null url and a path with no file all yield one and the same default
        // thumbnail instance; blur and round likewise share one default each.
        Bitmap cover = loader.loadThumbnail(null);
        assertEquals(64, cover.getWidth());
        assertSame(cover, loader.loadThumbnail(song(null)));
        assertSame(cover, loader.loadThumbnail(song("/none.png")));
        assertSame(loader.loadBlur(null), loader.loadBlur(song("/none.png")));
        assertEquals(160, loader.loadRound(null).getWidth());
        assertSame(loader.loadRound(null), loader.loadRound(song("/none.png")));
    }
}
