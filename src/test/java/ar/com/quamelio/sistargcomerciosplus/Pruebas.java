/*
 * Shared helpers for the Robolectric tests, which run against the backend over real HTTP. esperar
 * polls a condition while advancing the main looper, and the other waits build on it: for a toast,
 * a started screen, or a backend row. The helpers also write a saved shop into the app preferences
 * and drive the full registration path. They answer camera requests and decode the jlv payload of
 * portal URLs.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lo que comparten las pruebas: esperar al backend simulado, datos guardados y consultas. */
final class Pruebas {

    /**
     * The seed is the clock's last seven digits times ten, so separate runs start from different
     * ranges. For example, a clock value ending in 1234567 seeds 12345670, and the first DNI is
     * 12345671. The counter is atomic, so every call gets a distinct value.
     */
    private static final AtomicLong DNI = new AtomicLong(System.currentTimeMillis() % 10000000 * 10);

    private Pruebas() {
    }

    static String nuevoDni() {
        return String.valueOf(DNI.incrementAndGet());
    }

    /** Deja correr el hilo principal hasta que se cumpla la condicion (20 s a lo sumo). */
    static void esperar(BooleanSupplier condicion) {
        // Both the looper and real time move. idleFor runs the posted work due within 20 ms. sleep
        // lets work on other threads, such as HTTP replies, advance.
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the deadline, so a timeout fails with a message
        // instead of returning quietly.
        assertTrue("no se cumplio a tiempo", condicion.getAsBoolean());
    }

    static String esperarToast() {
        // Returns the newest toast, which may predate the call unless ShadowToast.reset cleared
        // the old ones.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent esperarPantalla(Class<?> pantalla) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] abierta = new Intent[1];
        esperar(() -> {
            // Each poll takes the next intent recorded for the application. Intents for other
            // screens are consumed and dropped along the way.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(pantalla.getName())) {
                abierta[0] = intent;
            }
            return abierta[0] != null;
        });
        return abierta[0];
    }

    static SharedPreferences prefs() {
        // The tests read and write the app's preferences through this name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
    }

    static void guardarComercio(String dni) {
        // commit writes synchronously, so the values are in place before the next activity reads
        // them.
        prefs().edit().putString("ComerciosDNI", dni).putString("ComerciosClave", "clave" + dni)
                .putString("ComerciosNombre", "Ana Lopez").putString("ComerciosCel", "3815550000")
                .putString("ComerciosTarjeta", "4500").putString("ComerciosEmail", "ana@correo.example")
                .putString("ComerciosImei", "356938035643809").putString("ComerciosSexo", "FEMENINO")
                .putString("ComerciosRazonSocial", "Almacen Ana").putString("ComerciosLocalidad", "Monteros")
                .putString("ComerciosDomicilio", "San Martin 100").putString("ComerciosProvincia", "Salta")
                .commit();
    }

    /** Un comercio ya registrado en el backend, que vuelve a abrir la app por MainBienvenida. */
    static void registrarComercio(String dni) throws Exception {
        guardarComercio(dni);
        Robolectric.buildActivity(MainActivity.class).setup(); // envia los datos guardados al backend
        // Registration ends by starting the menu. Waiting for it consumes that intent, so the next
        // wait cannot match it.
        esperarPantalla(MenuActivity.class);
        Robolectric.buildActivity(MainBienvenida.class).setup(); // ahora el token ya tiene su idcomercio
        esperarPantalla(MenuActivity.class);
        // Waits until the app has stored the idcomercio the backend holds for this DNI.
        String idcomercio = unaFila("sistargcomercios", "dni", dni).getString("idcomercio");
        esperar(() -> prefs().getString("ComerciosVaridcomercio", "0").equals(idcomercio));
        // Clears the toasts from registration, so that tests see only their own.
        ShadowToast.reset();
    }

    /** La camara es del host: responde al pedido de foto con un bitmap de 8 x 8. */
    static Bitmap fotoDeCamara(Activity pantalla) {
        // Takes the pending request, so the caller must already have clicked the camera button.
        Intent camara = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap foto = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The bitmap travels in the "data" extra, where a capture without an output file puts its
        // thumbnail.
        shadowOf(pantalla).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        return foto;
    }

    static <T extends Activity> T abrir(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla).setup().get();
    }

    /** Las filas de una tabla del backend simulado cuyo campo tiene ese valor. */
    static JSONArray consultar(String tabla, String campo, String valor) {
        try {
            // Only the filter value is URL-encoded; the table and field names go in as given.
            URL url = new URL("https://backend.example/webservices/tablajsonencode.php?tabla=" + tabla
                + "&filtrocampo=" + campo + "&filtrovalor=" + URLEncoder.encode(valor, "UTF-8"));
            try (InputStream entrada = url.openStream()) {
                return new JSONObject(new String(entrada.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(tabla);
            }
        } catch (Exception e) {
            // Any network or JSON failure becomes a test failure, which also ends an esperar poll
            // at once.
            throw new AssertionError(e);
        }
    }

    static JSONObject unaFila(String tabla, String campo, String valor) throws Exception {
        // The test waits for a row to appear, then queries again and demands exactly one, so
        // duplicates fail.
        esperar(() -> consultar(tabla, campo, valor).length() > 0);
        JSONArray filas = consultar(tabla, campo, valor);
        assertEquals(1, filas.length());
        return filas.getJSONObject(0);
    }

    static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** Los datos que lleva jlv (Base64 de "dni=...&clave=...") en una URL. */
    static Map<String, String> datosJlv(String url) {
        String jlv = Uri.parse(url).getQueryParameter("jlv"); // como lo lee el portal
        Map<String, String> datos = new HashMap<>();
        // Each pair is split at its first '=' and its value is URI-decoded. For example, "dni=123"
        // gives dni to 123, and "a=b=c" gives a to "b=c". A pair with no '=' throws.
        for (String par : new String(Base64.decode(jlv, Base64.DEFAULT), StandardCharsets.UTF_8).split("&")) {
            datos.put(par.substring(0, par.indexOf('=')), Uri.decode(par.substring(par.indexOf('=') + 1)));
        }
        return datos;
    }
}
