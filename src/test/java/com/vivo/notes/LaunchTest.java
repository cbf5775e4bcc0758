package com.vivo.notes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vivo.notes.screens.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the program the way Android does: the Application named by the manifest, then the activity that answers the
 * launcher intent. Prints the text the window shows and writes target/launch.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void launcherIntentShowsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Parts of a phone: a home app answers the home intent, and the program's own writes name it as the caller.
        FreshProcess.installLauncher();
        Screens.callerIsTheProgram();
        System.out.println("Started " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertFalse("no launcher activity in the manifest", found.isEmpty());
        String name = found.get(0).activityInfo.name;
        launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // An activity that finishes at once and starts another (the agreement gate) hands the window over to it.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        while (activity.isFinishing() && next != null && next.getComponent() != null) {
            System.out.println(name + " finished and started " + next.getComponent().getClassName());
            name = next.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(nextType, next).setup().get();
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        printScreen(name, activity);
        // On a first start the agreement screen comes first; a person taps Agree and the program goes on.
        if (activity instanceof AgreementActivity) {
            activity.findViewById(R.id.agree_button).performClick();
            Intent after = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("Agree tapped; the program starts " + after.getComponent().getClassName());
            name = after.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> afterType = (Class<? extends Activity>) Class.forName(name);
            // The preset notes are written on a pool thread; Screens.start waits until the list shows them.
            activity = Screens.start(afterType, after);
            printScreen(name, activity);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = Screens.texts(activity);
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
        assertFalse("the main screen shows no text", texts.isEmpty());
        // A first start lists the three preset notes.
        for (int title : new int[] {R.string.default_note_welcome_to_use_notes, R.string.default_note_title_bill_introd,
                R.string.default_note_title_konw_more}) {
            assertTrue("the main screen lacks " + app.getString(title), texts.contains(app.getString(title)));
        }
    }

    private static void printScreen(String name, Activity activity) {
        System.out.println(name + " shows:");
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
