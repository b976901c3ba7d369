/*
 * Tests the WebView screens that load portal pages, with a shop saved only in the preferences. For
 * each fragment and search activity, it checks the loaded URL's prefix and the absence of raw
 * whitespace or plus signs. It also checks the no-cache mode and that the jlv parameter's Base64
 * payload carries every saved field plus the messaging token. Further tests cover the search
 * screens: scanning reloads the page with the code, cancelling resets it, and Back goes through
 * WebView history before returning to the menu. A failed main-frame load must swap in the bundled
 * error page, while a failed subresource must not.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static ar.com.quamelio.sistargcomerciosplus.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    private final String dni = Pruebas.nuevoDni();

    @Before
    public void comercioGuardado() {
        // Only the preferences are written here; nothing is registered with the backend.
        Pruebas.guardarComercio(dni);
    }

    @Test
    public void losFragmentsCarganSuPaginaConLosDatosGuardados() {
        MenuActivity menu = Pruebas.abrir(MenuActivity.class);
        // MainFragment is shown as soon as the menu opens, so its page is already loaded.
        comprobar(menu, R.id.web_main, "https://portal.example/appcomercios/registrar.php?names=Ana%20Lopez&jlv=");
        shadowOf(menu).clickMenuItem(R.id.menu_vercatalogo);
        shadowOf(menu.getMainLooper()).idle();
        comprobar(menu, R.id.web_main_catalogo, "https://portal.example/appcomercios/vercatalogo.php?modo=BUSCAR&names=Ana%20Lopez&jlv=");
        shadowOf(menu).clickMenuItem(R.id.menu_verpedidos);
        shadowOf(menu.getMainLooper()).idle();
        comprobar(menu, R.id.web_main_pedidos, "https://portal.example/appcomercios/verpedidos.php?names=Ana%20Lopez&jlv=");
    }

    @Test
    public void lasPantallasDeBusquedaEscaneanYRecargan() {
        Object[][] pantallas = {
                {VerCatalogoActivity.class, R.id.btnBuscarCodBar, R.id.tvBuscarCodBar, R.id.web_main_vercatalogo, "vercatalogo.php"},
                {VerClienteActivity.class, R.id.btnCliBuscarCodBar, R.id.tvCliBuscarCodBar, R.id.web_main_vercliente, "vercliente.php"}};
        for (Object[] p : pantallas) {
            Activity pantalla = Pruebas.abrir((Class<? extends Activity>) p[0]);
            // The search screens use a different host from the fragments, and they put codbarra
            // before names.
            String pagina = "https://portal-comercios.example/appcomercios/" + p[4] + "?modo=BUSCAR&codbarra=";
            // Before any scan, codbarra is "0".
            comprobar(pantalla, (Integer) p[3], pagina + "0&names=Ana%20Lopez&jlv=");

            pantalla.findViewById((Integer) p[1]).performClick();
            Intent escaner = shadowOf(pantalla).getNextStartedActivityForResult().intent;
            shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7791234567890"));
            // The scanned code is shown and becomes codbarra in the reloaded page.
            assertEquals("7791234567890", texto(pantalla, (Integer) p[2]));
            comprobar(pantalla, (Integer) p[3], pagina + "7791234567890&names=Ana%20Lopez&jlv=");

            pantalla.findViewById((Integer) p[1]).performClick();
            shadowOf(pantalla).receiveResult(shadowOf(pantalla).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            // Cancelling the scan resets the shown code to "0".
            assertEquals("0", texto(pantalla, (Integer) p[2]));

            WebView web = pantalla.findViewById((Integer) p[3]);
            shadowOf(web).pushEntryToHistory(pagina + "0"); // el historial es del renderer
            shadowOf(web).pushEntryToHistory(pagina + "7791234567890");
            KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With two entries in the history, the first Back must go back inside the WebView
            // exactly once instead of leaving.
            pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            // The second Back is expected to open the menu screen.
            pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
            assertEquals(MenuActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unaPaginaQueFallaMuestraLaPaginaDeError() throws Exception {
        MenuActivity menu = Pruebas.abrir(MenuActivity.class);
        fallar(menu, R.id.web_main);
        shadowOf(menu).clickMenuItem(R.id.menu_vercatalogo);
        shadowOf(menu.getMainLooper()).idle();
        fallar(menu, R.id.web_main_catalogo);
        shadowOf(menu).clickMenuItem(R.id.menu_verpedidos);
        shadowOf(menu.getMainLooper()).idle();
        fallar(menu, R.id.web_main_pedidos);
        fallar(Pruebas.abrir(VerCatalogoActivity.class), R.id.web_main_vercatalogo);
        fallar(Pruebas.abrir(VerClienteActivity.class), R.id.web_main_vercliente);
        // The asset that a failed page falls back to must exist and contain the error text.
        assertTrue(new String(RuntimeEnvironment.getApplication().getAssets().open("errorurl.html").readAllBytes()).contains("No se pudo acceder"));
    }

    @Test
    public void lasPantallasDeRegistroMuestranSuLayout() {
        MenuActivity menu = Pruebas.abrir(MenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.menu_registro);
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.contenedor).getView().isShown());
        RegistroActivity registro = Pruebas.abrir(RegistroActivity.class);
        assertTrue(registro.findViewById(android.R.id.content).isShown());
    }

    private void comprobar(Activity pantalla, int web, String inicio) {
        WebView vista = pantalla.findViewById(web);
        String url = shadowOf(vista).getLastLoadedUrl();
        assertTrue(url, url.startsWith(inicio));
        assertFalse(url, url.matches("(?s).*[\\s+].*")); // el Base64 va escapado en la URL
        // Pages must bypass the cache, so each load reflects the current saved data.
        assertEquals(WebSettings.LOAD_NO_CACHE, vista.getSettings().getCacheMode());
        Map<String, String> datos = Pruebas.datosJlv(url);
        // These expectations mirror what Pruebas.guardarComercio wrote, with clave built as
        // "clave" + dni.
        String[][] guardados = {{"dni", dni}, {"clave", "clave" + dni}, {"tarjeta", "4500"}, {"cel", "3815550000"},
                {"email", "ana@correo.example"}, {"imei", "356938035643809"}, {"sexo", "FEMENINO"},
                {"razonsocial", "Almacen Ana"}, {"localidad", "Monteros"}, {"domicilio", "San Martin 100"},
                {"provincia", "Salta"}, {"token", FirebaseInstanceId.getInstance().getToken()}};
        for (String[] guardado : guardados) {
            // The key is passed as the assertion message, so a failure names the field that
            // differs.
            assertEquals(guardado[0], guardado[1], datos.get(guardado[0]));
        }
    }

    private static void fallar(Activity pantalla, int id) {
        WebView web = pantalla.findViewById(id);
        String pagina = shadowOf(web).getLastLoadedUrl();
        // First, a subresource error, for which isForMainFrame is false.
        shadowOf(web).getWebViewClient().onReceivedError(web, pedido(false), error());
        assertEquals(pagina, shadowOf(web).getLastLoadedUrl()); // falla solo una imagen: la pagina queda
        // Then the same error on the main frame, which must load the bundled error page instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, pedido(true), error());
        assertEquals("file:///android_asset/errorurl.html", shadowOf(web).getLastLoadedUrl());
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                // A DNS lookup failure, which is the kind of error seen when the host cannot be
                // reached.
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    /**
     * Only isForMainFrame varies; the URL is a fixed image path, and the request carries no
     * headers.
     */
    private static WebResourceRequest pedido(boolean principal) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://portal.example/logo.png");
            }

            public boolean isForMainFrame() {
                return principal;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
