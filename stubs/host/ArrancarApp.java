/*
 * Host stand-in: Android isn't here, so Robolectric is the app's host. This launches the app as Android
 * would (the launcher activity of the manifest), follows each screen that it opens, and prints the
 * screen that it reaches: its views that are shown, with their texts, hints, choices and pages.
 * Run (the backend stand-in starts with it): see the README.
 */

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrancarApp {

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = null;
        while (intent != null) {
            System.out.println("Abre " + intent.getComponent().getShortClassName());
            pantalla = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = null;
            for (long fin = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < fin; ) {
                shadowOf(app.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("Pide " + intent.getAction());
                    intent = null;
                }
                Thread.sleep(50);
            }
        }
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " - " + pantalla.getTitle());
        imprimir(pantalla.getWindow().getDecorView());
    }

    private static void imprimir(View vista) {
        if (!vista.isShown()) {
            return;
        }
        String id = vista.getId() > 0 ? vista.getResources().getResourceEntryName(vista.getId()) : "";
        if (vista instanceof TextView && !id.isEmpty()) {
            TextView texto = (TextView) vista;
            System.out.println("  " + id + " (" + vista.getClass().getSimpleName() + "): " + texto.getText()
                    + (texto.getHint() != null ? " [" + texto.getHint() + "]" : ""));
        } else if (vista instanceof Spinner) {
            System.out.println("  " + id + " (Spinner): " + ((Spinner) vista).getSelectedItem());
        } else if (vista instanceof WebView) {
            System.out.println("  " + id + " (WebView): " + shadowOf((WebView) vista).getLastLoadedUrl());
        }
        if (vista instanceof ViewGroup && !(vista instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
