/*
 * Activity that only inflates the activiy_registro layout and adds no behavior of its own.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class RegistroActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_registro);
    }
}
