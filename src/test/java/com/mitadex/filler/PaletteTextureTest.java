/*
 * Tests the colouring page's palette and texture sheets: custom palettes are created, chosen,
 * edited and deleted, and textures are picked from a download, from the bundled assets or turned
 * off. dialog() waits briefly and then finds a dialog fragment by its tag. dropPalettes clears the
 * ColorWheelDataManager singleton so the next getInstance builds a fresh manager, which is how the
 * tests check that palette changes outlast a launch. textureSheet opens the texture sheet and
 * waits for its list to fill before returning it.
 */
package com.mitadex.filler;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.color.AppTest;
import com.mitadex.color.R;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.color.model.ColorWheelDataManager;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.StorageUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaletteTextureTest extends AppTest {

    /**
     * Waits 500 ms for the fragment transaction and fails with the tag in its message if no
     * fragment is found.
     */
    private static Dialog dialog(ColorActivity page, String tag) {
        waitFor(500);
        DialogFragment fragment = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, fragment);
        return fragment.getDialog();
    }

    /**
     * Reflection sets the private static sInstance to null, so the next getInstance builds a new
     * manager.
     */
    private static void dropPalettes() throws Exception {
        Field instance = ColorWheelDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void paletteSheetCreatesSelectsEditsAndDeletesCustomPalettesKeptAcrossLaunches() throws Exception {
        ColorActivity page = openColorPage("p02");
        page.findViewById(R.id.iv_color_palette).performClick();
        Dialog sheet = dialog(page, "c");
        RecyclerView palettes = sheet.findViewById(R.id.colors_recycler_view);
        // Twelve palettes are listed before any custom one exists.
        assertEquals(12, palettes.getAdapter().getItemCount());

        sheet.findViewById(R.id.add_custom_colors_btn).performClick();
        Dialog editor = dialog(page, "f");
        ColorView first = editor.findViewById(R.id.color_item_0);
        // Slots of a new palette start unset. Clicking two slots and touching the picker at
        // (100,50) gives the second slot the colour that is later saved.
        assertTrue(first.isUnset());
        first.performClick();
        ColorView second = editor.findViewById(R.id.color_item_1);
        second.performClick();
        touch(editor.findViewById(R.id.color_picker), 100, 50);
        ((EditText) editor.findViewById(R.id.custom_colors_name_et)).setText("Mine");
        editor.findViewById(R.id.color_save_btn).performClick();
        waitFor(500);
        // Saving inserts the palette at index 0 with its name and both colours, raising the count
        // to 13.
        assertEquals(13, palettes.getAdapter().getItemCount());
        ColorGroup mine = ColorWheelDataManager.getInstance().getColorWheelData().get(0);
        assertEquals("Mine", mine.getTitle());
        assertEquals(2, mine.getSize());
        assertEquals(second.getColor(), mine.getColor(1));

        // After the singleton is dropped, the palette is still first and the count still 13, so it
        // was stored.
        dropPalettes();
        assertEquals("Mine", ColorWheelDataManager.getInstance().getColorWheelData().get(0).getTitle());
        assertEquals(13, ColorWheelDataManager.getInstance().getColorWheelData().size());

        palettes.scrollToPosition(0);
        idle();
        View item = palettes.findViewHolderForAdapterPosition(0).itemView;
        // Choosing the palette fills the colours panel with its two swatches and remembers its
        // slug.
        item.performClick();
        waitFor(500);
        assertEquals(2, page.colorsPanel.getChildCount());
        assertEquals(mine.getSlug(), PreferenceUtils.getLastWheelSlug(app()));

        page.findViewById(R.id.iv_color_palette).performClick();
        sheet = dialog(page, "c");
        palettes = sheet.findViewById(R.id.colors_recycler_view);
        idle();
        // Editing item 0, deleting it and confirming the prompt brings the count back to 12. A
        // second drop shows that the deletion was stored too.
        palettes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_iv).performClick();
        editor = dialog(page, "f");
        editor.findViewById(R.id.delete_custom_colors_iv).performClick();
        MaterialDialog confirm = (MaterialDialog) dialog(page, "g");
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(500);
        assertEquals(12, ColorWheelDataManager.getInstance().getColorWheelData().size());
        dropPalettes();
        assertEquals(12, ColorWheelDataManager.getInstance().getColorWheelData().size());
    }

    private static RecyclerView textureSheet(ColorActivity page) throws Exception {
        page.findViewById(R.id.iv_texture).performClick();
        // The list loads in the background, so this polls until the sheet under its tag shows four
        // textures.
        waitFor("the texture list", () -> {
            DialogFragment sheet = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("k");
            return sheet != null && ((RecyclerView) sheet.getDialog().findViewById(R.id.textures_recycler_view)).getAdapter().getItemCount() == 4;
        });
        RecyclerView textures = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("k")).getDialog().findViewById(R.id.textures_recycler_view);
        idle();
        return textures;
    }

    @Test
    public void textureSheetListsServerTexturesAndChoosingOneCachesAndRemembersIt() throws Exception {
        ColorActivity page = openColorPage("p02");
        // Item 1 is the downloaded texture canvas. Choosing it stores its id and caches its file
        // under textures/.
        textureSheet(page).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the texture bitmap", () -> page.textureBitmap != null);
        assertEquals("canvas", PreferenceUtils.getLastTextureId(app()));
        assertTrue(new File(StorageUtils.getBaseDir(app()) + "textures/canvas").exists());

        android.graphics.Bitmap canvas = page.textureBitmap;
        // Item 2 is bundled in assets: its bitmap matches the asset, its URI points into
        // android_asset, and nothing is written to the texture cache.
        textureSheet(page).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("the bundled texture's bitmap", () -> page.textureBitmap != canvas);
        assertTrue(page.textureBitmap.sameAs(android.graphics.BitmapFactory.decodeStream(app().getAssets().open("textures/stripes"))));
        assertEquals("file:///android_asset/textures/stripes", com.mitadex.color.utils.TextureManager.getInstance().getBuiltInTextureUri("stripes"));
        assertFalse("no download of a bundled texture", new File(StorageUtils.getBaseDir(app()) + "textures/stripes").exists());

        pageController.pause().stop().destroy();
        // After the page is destroyed and reopened, the remembered texture id loads the bitmap
        // again.
        ColorActivity again = openColorPage("p02");
        waitFor("the remembered texture", () -> again.textureBitmap != null);

        // Item 0 turns the texture off: the bitmap becomes null and the stored id is reset.
        textureSheet(again).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(500);
        assertNull(again.textureBitmap);
        assertEquals("", PreferenceUtils.getLastTextureId(app()));
    }
}
