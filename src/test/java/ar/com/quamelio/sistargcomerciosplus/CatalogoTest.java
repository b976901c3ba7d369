/*
 * Tests the product upload form of CatalogoFragment against the backend. Before each test, a fresh
 * shop is registered and the fragment is opened from the menu. The image comes either from a
 * camera result that the test supplies or from a PNG served through the shadow content resolver.
 * subirYComprobar then fills the form, uploads it, waits for the confirmation toast and reads the
 * saved product row back from the backend.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import ar.com.quamelio.sistargcomerciosplus.Fragments.CatalogoFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.MainFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static ar.com.quamelio.sistargcomerciosplus.Pruebas.escribir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

    private MenuActivity menu;

    @Before
    public void abrirElCatalogoDesdeElMenu() throws Exception {
        // Registering first puts the shop's idcomercio in the preferences, and the uploaded
        // product must carry that id.
        Pruebas.registrarComercio(Pruebas.nuevoDni());
        menu = Pruebas.abrir(MenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.menu_catalogo);
        // The fragment swap is asynchronous, so the looper is idled before the container is
        // checked.
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof CatalogoFragment);
    }

    @Test
    public void productoConFotoDeCamara() throws Exception {
        menu.findViewById(R.id.btncBuscar).performClick();
        // The view must show the very bitmap the camera returned, not a copy.
        assertSame(Pruebas.fotoDeCamara(menu), mostrada());
        subirYComprobar();
    }

    @Test
    public void productoConImagenDeGaleria() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 5x5 PNG, so the app's image decoding gets valid data.
        Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri elegida = Uri.parse("content://media/external/images/media/9");
        // The URI only serves as a key: reading it through the shadow resolver yields these bytes.
        shadowOf(menu.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png.toByteArray()));
        // Captured before the pick, so the test can tell whether the view's image was replaced.
        Bitmap antes = mostrada();
        menu.findViewById(R.id.btncCarpeta).performClick();
        Intent galeria = shadowOf(menu).getNextStartedActivityForResult().intent;
        // The started intent carries the real request in EXTRA_INTENT, as a chooser does, and that
        // inner request must be GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) galeria.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(menu).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));
        assertNotSame(antes, mostrada());
        subirYComprobar();
    }

    @Test
    public void regresarVuelveAlFragmentAnterior() {
        menu.findViewById(R.id.btncRegresar).performClick();
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof MainFragment);
    }

    private Bitmap mostrada() {
        return ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.imageViewc)).getDrawable()).getBitmap();
    }

    private void subirYComprobar() throws Exception {
        // Putting a fresh number after the prefix makes the code unique, so unaFila finds exactly
        // one row.
        String codigo = "P" + Pruebas.nuevoDni();
        escribir(menu, R.id.editcText, "Yerba 1kg");
        escribir(menu, R.id.editcCategoria, "Almacen");
        escribir(menu, R.id.editcCodigo, codigo);
        escribir(menu, R.id.editcPrecio, "1500");
        menu.findViewById(R.id.btncSubir).performClick();

        Pruebas.esperar(() -> ShadowToast.showedToast("Producto guardado"));
        JSONObject producto = Pruebas.unaFila("sistargcomproductos", "codigo", codigo);
        assertEquals("Yerba 1kg", producto.getString("nombre"));
        assertEquals("Almacen", producto.getString("categoria"));
        assertEquals("1500", producto.getString("precio"));
        // The product must belong to the shop whose id registrarComercio left in the preferences.
        assertEquals(Pruebas.prefs().getString("ComerciosVaridcomercio", ""), producto.getString("idcomercio"));
        // The saved photo field must be a URL under Contants.IMAGES_URL, which shows the image
        // went up along with the row.
        assertTrue(producto.getString("foto").startsWith(Contants.IMAGES_URL));
    }
}
