/*
 * Hosts the main menu, with a single container that shows one fragment at a time, starting with
 * MainFragment. Each options-menu item either swaps a new fragment into that container or starts
 * another activity. Fragment swaps go on the back stack, so Back returns to the previous fragment.
 * Activity launches leave the shown fragment as it is.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.Fragments.CatalogoFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.MainFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.RegistroFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.VerCatalogoFragment;
import ar.com.quamelio.sistargcomerciosplus.Fragments.VerPedidosFragment;

public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // This runs only on a fresh start. After a configuration change, the fragment manager
        // restores the fragment that was there, and adding another would put a second MainFragment
        // in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contenedor, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case creates a new fragment or intent per click and returns true to mark the item
        // as handled. Unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_inicio: return mostrarFragment(new MainFragment());
            case R.id.menu_catalogo: return mostrarFragment(new CatalogoFragment());
            case R.id.menu_vercatalogo: return mostrarFragment(new VerCatalogoFragment());
            case R.id.menu_verpedidos: return mostrarFragment(new VerPedidosFragment());
            case R.id.menu_registro: return mostrarFragment(new RegistroFragment());
            case R.id.menu_clientes: return abrir(ClienteActivity.class);
            case R.id.menu_buscarcatalogo: return abrir(VerCatalogoActivity.class);
            case R.id.menu_buscarclientes: return abrir(VerClienteActivity.class);
            case R.id.menu_clave: return abrir(MainClave.class);
            case R.id.menu_registroactivity: return abrir(RegistroActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean mostrarFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds. Because this transaction is on
        // the back stack, Back reverses it instead of leaving the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).addToBackStack(null).commit();
        return true;
    }

    private boolean abrir(Class<?> pantalla) {
        startActivity(new Intent(this, pantalla));
        return true;
    }
}
