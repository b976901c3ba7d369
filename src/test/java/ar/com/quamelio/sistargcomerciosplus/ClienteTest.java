/*
 * Tests ClienteActivity, the client form, against the backend, with each test opening it for a
 * freshly registered shop. The image reaches the form in one of two ways. It can come from a
 * camera result the test supplies. It can also come from a gallery pick that the Galeria provider
 * answers with a file path. The tests check the path from form to saved row, and that leaving the
 * DNI field loads a saved client back. They also cover the ID-card barcode fill, trimming a pasted
 * map link to coordinates, the map intent for the address, and Back.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static ar.com.quamelio.sistargcomerciosplus.Pruebas.escribir;
import static ar.com.quamelio.sistargcomerciosplus.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClienteTest {

    private ClienteActivity cliente;
    /**
     * New numbers per test instance, so rows written by earlier runs never match lookups by DNI.
     */
    private final String dni = Pruebas.nuevoDni();
    private final String comercio = Pruebas.nuevoDni();

    @Before
    public void abrirDesdeUnComercioRegistrado() throws Exception {
        Pruebas.registrarComercio(comercio);
        cliente = Pruebas.abrir(ClienteActivity.class);
    }

    @Test
    public void alAbrirGuardaElIdcomercioDelToken() throws Exception {
        // A stale value is planted first. The wait below then passes only once opening the screen
        // has replaced it with the backend's idcomercio for this shop.
        Pruebas.prefs().edit().putString("ComerciosVaridcomercio", "viejo").commit();
        Pruebas.abrir(ClienteActivity.class);
        String idcomercio = Pruebas.unaFila("sistargcomercios", "dni", comercio).getString("idcomercio");
        Pruebas.esperar(() -> Pruebas.prefs().getString("ComerciosVaridcomercio", "").equals(idcomercio));
    }

    @Test
    public void fotoDeCamaraSeSubeYElClienteSeBuscaPorDni() throws Exception {
        cliente.findViewById(R.id.btnCliBuscar).performClick();
        // Identity check: the preview must hold exactly the bitmap the camera returned.
        assertSame(Pruebas.fotoDeCamara(cliente), mostrada(cliente));
        llenar(cliente);
        // The upload needs the shop id, which is loaded asynchronously after the screen opens. So
        // the test waits until the id is no longer "0".
        esperarIdcomercio();
        cliente.findViewById(R.id.btnCliSubir).performClick();
        Pruebas.esperar(() -> ShadowToast.showedToast("Cliente guardado"));

        // A second, empty screen, used to check that a lookup by DNI refills the form from the
        // saved row.
        ClienteActivity otra = Pruebas.abrir(ClienteActivity.class);
        esperarIdcomercio();
        Bitmap sinFoto = mostrada(otra);
        escribir(otra, R.id.editCliNombre, "Sin cambios");
        // Leaving the field starts the lookup. A DNI with no client must leave the typed name
        // alone.
        salir(otra, R.id.editCliDNI, "99999999999");
        // There is no event to wait for here. So the looper runs for 1.5 s, giving a lookup time
        // to answer before the test checks that nothing changed.
        long fin = System.currentTimeMillis() + 1500;
        Pruebas.esperar(() -> System.currentTimeMillis() > fin);
        assertEquals("Sin cambios", texto(otra, R.id.editCliNombre));

        // Leaving the field with the saved DNI must fill every field with the values llenar
        // uploaded.
        salir(otra, R.id.editCliDNI, dni);
        Pruebas.esperar(() -> texto(otra, R.id.editCliNombre).equals("Maria Gomez"));
        assertEquals("Lavalle 5", texto(otra, R.id.editCliDomicilio));
        assertEquals("3816660000", texto(otra, R.id.editCliCelular));
        assertEquals("C-12", texto(otra, R.id.editCliCodigo));
        assertEquals("779123", texto(otra, R.id.editCliCodigoBarra));
        assertEquals("-26.83,-65.20", texto(otra, R.id.editCliGeoPosicion));
        // The photo arrives after the text fields. Comparing by reference with the empty preview
        // shows it was replaced. Width 8 matches the 8x8 camera bitmap uploaded earlier.
        Pruebas.esperar(() -> mostrada(otra) != sinFoto);
        assertEquals(8, mostrada(otra).getWidth());
    }

    @Test
    public void fotoDeGaleriaSeSubePorMultipart() throws Exception {
        // A real 4x4 PNG on disk, because the Galeria provider hands the app a file path rather
        // than a stream.
        File archivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "galeria.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        elegirDeGaleria(archivo);
        llenar(cliente);
        esperarIdcomercio();
        cliente.findViewById(R.id.btnCliSubir).performClick();

        // A gallery image goes up by the multipart path, whose success toast differs from "Cliente
        // guardado".
        Pruebas.esperar(() -> ShadowToast.showedToast("Archivo Subido Exitosamente"));
        ProgressBar barra = cliente.findViewById(R.id.progressBarCli);
        // When the upload finishes, the bar must stand at 100 and be hidden.
        assertEquals(100, barra.getProgress());
        assertEquals(View.GONE, barra.getVisibility());
        assertEquals("Maria Gomez", Pruebas.unaFila("sistargcomclientes", "dni", dni).getString("nombre"));
    }

    @Test
    public void siLaSubidaFallaLoDice() throws Exception {
        cliente.findViewById(R.id.btnCliSubir).performClick(); // sin foto elegida: no se cierra
        // This file does not exist. No stream gets registered, and the provider still returns its
        // path, so the upload must fail and show the error toast.
        elegirDeGaleria(new File("/no/existe/galeria.png"));
        llenar(cliente);
        cliente.findViewById(R.id.btnCliSubir).performClick();
        Pruebas.esperar(() -> ShadowToast.showedToast("Error al Intentar Subir Archivo"));
    }

    @Test
    public void elCodigoDeBarrasDelDniLlenaElFormulario() {
        Intent escaner = escanear();
        // The scan must be delegated to the barcode library's CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), escaner.getComponent().getClassName());
        // Fields are separated by '@'. The test expects the second and third fields joined by a
        // space as the name, and the fifth as the DNI. The whole text stays in the barcode field.
        String leido = "00412345678@GOMEZ@MARIA@F@28999111@A@12/05/1980@01/02/2015";
        shadowOf(cliente).receiveResult(escaner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", leido).putExtra("SCAN_RESULT_FORMAT", "PDF_417"));
        assertEquals(leido, texto(cliente, R.id.editCliCodigoBarra));
        assertEquals("GOMEZ MARIA", texto(cliente, R.id.editCliNombre));
        assertEquals("28999111", texto(cliente, R.id.editCliDNI));

        // A cancelled scan with no data intent must reset the barcode field to "0".
        shadowOf(cliente).receiveResult(escanear(), Activity.RESULT_CANCELED, null);
        assertEquals("0", texto(cliente, R.id.editCliCodigoBarra));
    }

    @Test
    public void geoposicionYMapaDelDomicilio() {
        // After the field is left, only the latitude,longitude pair after the '@' survives; the
        // zoom and the trailing path are dropped.
        salir(cliente, R.id.editCliGeoPosicion, "https://www.google.com/maps/place/Plaza/@-26.8303,-65.2038,17z/data=!3m1!4b1");
        assertEquals("-26.8303,-65.2038", texto(cliente, R.id.editCliGeoPosicion));

        escribir(cliente, R.id.editCliDomicilio, "Lavalle 5");
        cliente.findViewById(R.id.btnCliGoogle).performClick();
        Intent mapa = shadowOf(cliente).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        // The address is URI-encoded into the q parameter, so its space becomes %20.
        assertEquals("https://google.co.in/maps?q=Lavalle%205", mapa.getData().toString());
    }

    @Test
    public void atrasVuelveAlMenu() {
        // Back is consumed by the screen, which returns true, starts the menu and finishes itself.
        assertTrue(cliente.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MenuActivity.class.getName(), shadowOf(cliente).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cliente.isFinishing());
    }

    private void llenar(ClienteActivity pantalla) {
        escribir(pantalla, R.id.editCliDNI, dni);
        escribir(pantalla, R.id.editCliNombre, "Maria Gomez");
        escribir(pantalla, R.id.editCliDomicilio, "Lavalle 5");
        escribir(pantalla, R.id.editCliCelular, "3816660000");
        escribir(pantalla, R.id.editCliCodigo, "C-12");
        escribir(pantalla, R.id.editCliCodigoBarra, "779123");
        escribir(pantalla, R.id.editCliGeoPosicion, "-26.83,-65.20");
    }

    private static void esperarIdcomercio() {
        // With "0" as the default, a missing key also counts as not yet loaded.
        Pruebas.esperar(() -> !Pruebas.prefs().getString("ComerciosVaridcomercio", "0").equals("0"));
    }

    private static Bitmap mostrada(Activity pantalla) {
        return ((BitmapDrawable) ((ImageView) pantalla.findViewById(R.id.imageViewCli)).getDrawable()).getBitmap();
    }

    private static void salir(Activity pantalla, int id, String texto) {
        EditText campo = pantalla.findViewById(id);
        campo.setText(texto);
        // setText does not move focus. So the field's focus listener is called directly with
        // hasFocus false, as when the user leaves the field.
        campo.getOnFocusChangeListener().onFocusChange(campo, false);
    }

    private Intent escanear() {
        cliente.findViewById(R.id.btnCliLeerCodBar).performClick();
        // The button only records a request; its intent is returned so the test can answer it.
        return shadowOf(cliente).getNextStartedActivityForResult().intent;
    }

    /** La galeria y el media store son del host: este proveedor da la ruta del archivo elegido. */
    private void elegirDeGaleria(File archivo) throws Exception {
        // This is a static field, because Robolectric creates the provider instance itself and the
        // path has to be in place before that.
        Galeria.ruta = archivo.getPath();
        Robolectric.setupContentProvider(Galeria.class, "media");
        Uri elegida = Uri.parse("content://media/external/images/media/7");
        // Only an existing file gets a stream. For the missing file, reading the URI fails.
        if (archivo.exists()) {
            shadowOf(cliente.getContentResolver()).registerInputStream(elegida, new FileInputStream(archivo));
        }
        cliente.findViewById(R.id.btnCliCarpeta).performClick();
        Intent galeria = shadowOf(cliente).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) galeria.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap antes = mostrada(cliente);
        shadowOf(cliente).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));
        // The preview can only change when the file could be decoded.
        if (archivo.exists()) {
            assertNotSame(antes, mostrada(cliente));
        }
    }

    /**
     * Answers every query with one row, whatever the URI, columns or selection. Its DATA column
     * holds ruta. insert, delete and update change nothing.
     */
    public static class Galeria extends ContentProvider {
        static String ruta;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"image:7", ruta});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, the format of the file the tests write.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }
}
