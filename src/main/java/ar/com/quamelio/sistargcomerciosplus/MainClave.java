/*
 * Guards access to re-editing the merchant data: the user must type the DNI and password saved in
 * the "SistargComercios" preferences. On success MainActivity opens with the extra "recargar" set
 * to "SI", and the back key leads to MenuActivity instead of the previous screen.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainClave extends AppCompatActivity {

    private EditText etDNI;
    private EditText etClave;
    private Button btnEnviar;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            if(keyCode==KeyEvent.KEYCODE_BACK){
                Intent intent=new Intent(getApplicationContext(),MenuActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clave);

        etDNI = findViewById(R.id.editDni);
        etClave=findViewById(R.id.editClave);
        btnEnviar=findViewById(R.id.buttonAceptar);

        SharedPreferences preferencias=getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
        // The saved values are read once when the screen is created; with nothing saved the DNI is
        // "0" and the password empty.
        final String vDNI = preferencias.getString("ComerciosDNI", "0");
        final String vClave = preferencias.getString("ComerciosClave", "");

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String xDNI = etDNI.getText().toString();
                String xClave = etClave.getText().toString();
                // The comparison is on exact text, so typing "0" on a device with no saved DNI
                // passes this check.
                if (vDNI.equals(xDNI)){
                    if (vClave.equals(xClave)){
                        Intent intencion=new Intent(getApplicationContext(),MainActivity.class);
                        intencion.putExtra("recargar", "SI");
                        startActivity(intencion);
                        finish();
                    } //contraseña igual
                    else
                    if (vClave.length() < 2) {
                        Intent intencion=new Intent(getApplicationContext(),MainActivity.class);
                        intencion.putExtra("recargar", "SI");
                        startActivity(intencion);
                        finish();
                    }
                    else{
                        Toast.makeText(MainClave.this, " Contraseña incorrecta." , Toast.LENGTH_SHORT).show();
                    }
                } //DNI incorrecto
                else{
                    Toast.makeText(MainClave.this, " DNI incorrecto." , Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
