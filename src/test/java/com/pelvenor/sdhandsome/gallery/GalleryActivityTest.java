/*
 * Opens GalleryActivity with the intent that the gallery tab of MainActivity starts, then checks
 * either the empty-gallery message or the grid of saved pictures. setUp grants READ_MEDIA_IMAGES
 * first, because without it the tab only requests the permission and starts no gallery.
 */
package com.pelvenor.sdhandsome.gallery;

import static com.pelvenor.sdhandsome.AppSupport.open;
import static com.pelvenor.sdhandsome.AppSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public StandInServer server = new StandInServer();
    /**
     * The shared Robolectric application, used to grant permissions, read strings and save
     * pictures.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void noSavedPicturesSaysSo() {
        GalleryActivity gallery = open(GalleryActivity.class, tab(server, R.id.tab_gallery));
        assertEquals(app.getString(R.string.there_are_no_saved_photos),
                ((TextView) gallery.findViewById(R.id.infoGallery)).getText().toString());
    }

    @Test
    public void aSavedPictureIsListed() {
        // An 8×8 bitmap saved through Utils under this name becomes the grid's only item, a File
        // with the same name.
        Utils.saveBitmapToExternalStorage(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "handsome_1.jpg");
        GalleryActivity gallery = open(GalleryActivity.class, tab(server, R.id.tab_gallery));
        GridView grid = gallery.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("handsome_1.jpg", ((File) grid.getAdapter().getItem(0)).getName());
    }
}
