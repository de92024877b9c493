package com.mitadex.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this host: the content server stand-in, then the manifest's launcher
 * activity under Robolectric; once the first category's pictures are in, the screen is written
 * to target/home.png. Run it with the README's start command.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        settle();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        waitFor("the first category's pictures", () -> {
            RecyclerView list = home.findViewById(R.id.page_list_recycler_view);
            return list != null && list.getChildCount() > 0;
        });
        settle();
        Bitmap bitmap = frame(home);
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in " + png);
    }
}
