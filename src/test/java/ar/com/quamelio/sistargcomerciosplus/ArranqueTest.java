/*
 * Robolectric tests of startup and the main menu. The first test checks that the launcher entry is
 * MainBienvenida and that, with nothing saved, it leads on to MainActivity showing the
 * registration form with Tucuman preselected. The second test clicks each menu item of
 * MenuActivity and checks which fragment fills the container or which activity gets started. It
 * also checks that Back undoes only the last fragment swap.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.Fragments.CatalogoFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.MainFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.RegistroFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.VerCatalogoFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.VerPedidosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void sinRegistroArrancaEnElFormularioConTucuman() {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainBienvenida.class.getName(), lanzador.getComponent().getClassName());
        // setup drives the welcome screen through create, start and resume. The activity it starts
        // is only recorded, and esperarPantalla picks that intent up below.
        Robolectric.buildActivity(MainBienvenida.class, lanzador).setup();

        // The intent that the welcome screen started is handed to the new MainActivity, so the
        // form is built from the same intent as on a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Pruebas.esperarPantalla(MainActivity.class)).setup().get();
        // Every form field and the save button must be on screen, not merely present in the
        // layout.
        for (int id : new int[]{R.id.editDni, R.id.editClave, R.id.editNombre, R.id.editRazonSocial,
                R.id.editEmail, R.id.editTarjeta, R.id.editCel, R.id.editDomicilio, R.id.btnGuardar}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals("Tucuman", ((Spinner) main.findViewById(R.id.editProvincia)).getSelectedItem());
    }

    @Test
    public void elMenuAbreCadaFragmentYPantalla() {
        MenuActivity menu = Pruebas.abrir(MenuActivity.class);
        assertTrue(mostrado(menu) instanceof MainFragment);

        Object[][] fragments = {{R.id.menu_catalogo, CatalogoFragment.class}, {R.id.menu_vercatalogo, VerCatalogoFragment.class},
                {R.id.menu_verpedidos, VerPedidosFragment.class}, {R.id.menu_registro, RegistroFragment.class},
                {R.id.menu_inicio, MainFragment.class}};
        // Each click commits a fragment transaction asynchronously, so the main looper is idled
        // before the container is read.
        for (Object[] item : fragments) {
            assertTrue(shadowOf(menu).clickMenuItem((Integer) item[0]));
            shadowOf(menu.getMainLooper()).idle();
            assertEquals(item[1], mostrado(menu).getClass());
        }
        // The last click (inicio) put MainFragment on top of RegistroFragment. Back pops just that
        // transaction, which leaves RegistroFragment showing.
        menu.onBackPressed();
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(mostrado(menu) instanceof RegistroFragment);

        Object[][] pantallas = {{R.id.menu_clientes, ClienteActivity.class}, {R.id.menu_buscarcatalogo, VerCatalogoActivity.class},
                {R.id.menu_buscarclientes, VerClienteActivity.class}, {R.id.menu_clave, MainClave.class},
                {R.id.menu_registroactivity, RegistroActivity.class}};
        for (Object[] item : pantallas) {
            // Starting an activity is only recorded by the shadow. getNextStartedActivity takes
            // those records in order, one per click.
            shadowOf(menu).clickMenuItem((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Fragment mostrado(MenuActivity menu) {
        Fragment fragment = menu.getSupportFragmentManager().findFragmentById(R.id.contenedor);
        // This also proves that the fragment's view was created and is visible, not just that the
        // fragment is attached.
        assertEquals(View.VISIBLE, fragment.getView().getVisibility());
        return fragment;
    }
}
