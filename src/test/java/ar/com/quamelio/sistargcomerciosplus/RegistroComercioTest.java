package ar.com.quamelio.sistargcomerciosplus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static ar.com.quamelio.sistargcomerciosplus.Pruebas.escribir;
import static ar.com.quamelio.sistargcomerciosplus.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistroComercioTest {

    @Test
    public void primerRegistroGuardaEnviaYAbreElMenu() throws Exception {
        MainActivity main = Pruebas.abrir(MainActivity.class);
        String dni = Pruebas.nuevoDni();
        escribir(main, R.id.editDni, dni);
        escribir(main, R.id.editClave, "secreta");
        escribir(main, R.id.editNombre, "Juan Perez");
        escribir(main, R.id.editRazonSocial, "Kiosco Juan & Hijos");
        escribir(main, R.id.editEmail, "juan@correo.example");
        escribir(main, R.id.editTarjeta, "1234");
        escribir(main, R.id.editCel, "3814440000");
        escribir(main, R.id.editDomicilio, "Belgrano 20");
        ((Spinner) main.findViewById(R.id.editSexo)).setSelection(1);
        ((Spinner) main.findViewById(R.id.editProvincia)).setSelection(4);
        ((Spinner) main.findViewById(R.id.spLocalidad)).setSelection(5);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.btnGuardar).performClick();

        assertEquals("Kiosco Juan & Hijos", Pruebas.prefs().getString("ComerciosRazonSocial", ""));
        assertEquals("Cordoba", Pruebas.prefs().getString("ComerciosProvincia", ""));
        Pruebas.esperarPantalla(MenuActivity.class);
        JSONObject comercio = Pruebas.unaFila("sistargcomercios", "dni", dni);
        assertEquals("secreta", comercio.getString("clave"));
        assertEquals("Kiosco Juan & Hijos", comercio.getString("razonsocial"));
        assertEquals("Juan Perez", comercio.getString("nombre"));
        assertEquals("FEMENINO", comercio.getString("sexo"));
        assertEquals("Monteros", comercio.getString("localidad"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), comercio.getString("token"));
        assertEquals(comercio.getString("token"), Pruebas.unaFila("sistargtokens", "dni", dni).getString("Token"));
    }

    @Test
    public void sinDniElBackendRechazaYElFormularioQueda() {
        MainActivity main = Pruebas.abrir(MainActivity.class);
        escribir(main, R.id.editClave, "secreta");
        main.findViewById(R.id.btnGuardar).performClick();

        Pruebas.esperar(() -> ShadowToast.showedToast("Error: faltan el dni o la clave"));
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.editDni).isShown());
    }

    @Test
    public void mostrarLlenaElFormularioConLoGuardado() {
        MainActivity main = Pruebas.abrir(MainActivity.class);
        String dni = Pruebas.nuevoDni();
        Pruebas.guardarComercio(dni);
        main.findViewById(R.id.btnMostrar).performClick();

        assertEquals(dni, texto(main, R.id.editDni));
        assertEquals("Almacen Ana", texto(main, R.id.editRazonSocial));
        assertEquals("San Martin 100", texto(main, R.id.editDomicilio));
        assertEquals("FEMENINO", ((Spinner) main.findViewById(R.id.editSexo)).getSelectedItem());
        assertEquals("Salta", ((Spinner) main.findViewById(R.id.editProvincia)).getSelectedItem());
        assertEquals("Monteros", ((Spinner) main.findViewById(R.id.spLocalidad)).getSelectedItem());
    }

    @Test
    public void comercioQueVuelveSeReenviaYGuardaSuId() throws Exception {
        String dni = Pruebas.nuevoDni();
        Pruebas.registrarComercio(dni);
        JSONObject comercio = Pruebas.unaFila("sistargcomercios", "dni", dni);
        assertEquals(comercio.getString("idcomercio"), Pruebas.prefs().getString("ComerciosVaridcomercio", ""));
        assertEquals("Almacen Ana", comercio.getString("razonsocial"));

        Pruebas.prefs().edit().putString("ComerciosRazonSocial", "Almacen Nuevo").commit();
        Pruebas.abrir(MainActivity.class);
        Pruebas.esperarPantalla(MenuActivity.class);
        assertEquals("Almacen Nuevo", Pruebas.unaFila("sistargcomercios", "dni", dni).getString("razonsocial"));
    }

    @Test
    public void laClaveAbreElFormularioParaCambiarLosDatos() throws Exception {
        String dni = Pruebas.nuevoDni();
        Pruebas.registrarComercio(dni);
        MainClave clave = Pruebas.abrir(MainClave.class);
        escribir(clave, R.id.editDni, "1");
        clave.findViewById(R.id.buttonAceptar).performClick();
        assertEquals(" DNI incorrecto.", ShadowToast.getTextOfLatestToast());
        escribir(clave, R.id.editDni, dni);
        escribir(clave, R.id.editClave, "otra");
        clave.findViewById(R.id.buttonAceptar).performClick();
        assertEquals(" Contraseña incorrecta.", ShadowToast.getTextOfLatestToast());
        escribir(clave, R.id.editClave, "clave" + dni);
        clave.findViewById(R.id.buttonAceptar).performClick();

        Intent recargar = Pruebas.esperarPantalla(MainActivity.class);
        assertEquals("SI", recargar.getStringExtra("recargar"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, recargar).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.editRazonSocial).getVisibility());
        assertEquals("Almacen Ana", texto(main, R.id.editRazonSocial));
        escribir(main, R.id.editRazonSocial, "Almacen Cambiado");
        main.findViewById(R.id.btnGuardar).performClick();
        Pruebas.esperarPantalla(MenuActivity.class);
        assertEquals("Almacen Cambiado", Pruebas.unaFila("sistargcomercios", "dni", dni).getString("razonsocial"));

        MainClave otra = Pruebas.abrir(MainClave.class);
        otra.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conPermisoElImeiSeEnvia() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class);
        shadowOf(pantalla.get().getSystemService(TelephonyManager.class)).setImei("490154203237518");
        MainActivity main = pantalla.setup().get();
        String dni = Pruebas.nuevoDni();
        escribir(main, R.id.editDni, dni);
        escribir(main, R.id.editClave, "secreta");
        main.findViewById(R.id.btnGuardar).performClick();

        Pruebas.esperarPantalla(MenuActivity.class);
        assertEquals("490154203237518", Pruebas.unaFila("sistargcomercios", "dni", dni).getString("imei"));

        // Android 10 o mas: con el permiso dado, el sistema igual niega el IMEI a una app comun
        ActivityController<MainActivity> otra = Robolectric.buildActivity(MainActivity.class);
        shadowOf(otra.get().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals("", otra.setup().get().imei);
    }

    @Test
    public void sinPermisoAvisa() {
        MainActivity main = Pruebas.abrir(MainActivity.class);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Has negado el permiso a la aplicación", ShadowToast.getTextOfLatestToast());
    }
}
