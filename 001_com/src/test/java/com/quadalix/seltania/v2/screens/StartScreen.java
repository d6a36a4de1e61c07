package com.quadalix.seltania.v2.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: starts the program as the launcher does (the Application from the
 * manifest, then MainAppActivity through resume), prints its first screen as a tree of the shown
 * views with their texts, and writes the screen as a PNG (Robolectric's native graphics).
 * Run alone: mvn -q test -pl 001_com -Dtest=StartScreen (output file: -Dstart.png=PATH).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void showFirstScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        StringBuilder dump = new StringBuilder("First screen of ").append(activity.getClass().getSimpleName()).append('\n');
        dumpView(root, "", dump);
        System.out.println(dump);

        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: " + png.getAbsolutePath());
    }

    /** One line per shown view: class, id name, and the text or description it shows. */
    static void dumpView(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" \"").append(((TextView) view).getText()).append('"');
        else if (view.getContentDescription() != null)
            out.append(" [").append(view.getContentDescription()).append(']');
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).isVisible())
                    out.append(" {").append(menu.getItem(i).getTitle()).append('}');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                dumpView(group.getChildAt(i), indent + "  ", out);
        }
    }
}
