/*
 * Registers a merchant from a single screen that either shows an empty or prefilled form, or
 * re-sends the details already saved in SharedPreferences without showing the form. onCreate picks
 * one of three paths from the "recargar" intent extra and the stored DNI. The spinner listeners
 * and the lookup loops keep the provincia, localidad and sexo fields in step with the selected
 * items. The automatic path and the save button both build the same URL-encoded query string,
 * Base64 it into val_Jlv, set val_Names and call uploadComercio; a "<carga correcta>" reply opens
 * MenuActivity. The save button also stores the form, subscribes to an FCM topic and posts the
 * token through enviarTokenToServer, while the phone-state permission flow fills the imei field.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    Button btnGuardar, btnMostrar;
    /**
     * Request code passed to requestPermissions by consultarPermiso and matched again in
     * onRequestPermissionsResult.
     */
    static final int PHONESTATS = 1;
    /**
     * Current spinner choices and device identifier. onCreate and the click handlers declare
     * locals with these same names, so code there reaches the fields only through
     * MainActivity.this.
     */
    String imei, sexo, provincia, localidad;
    EditText etDni, etNombre, etRazonSocial, etEmail, etTarjeta, etCel, etDato, etDomicilio, etClave;
    Spinner spProvincias, spSexo, spLocalidad;


    /**
     * Endpoint that uploadComercio posts the jlv and names parameters to.
     */
    private final String UPLOAD_URL = "https://registro.example/appcomercios/registrarcomercio.php";
    private final String KEY_NAMES="names";
    private final String KEY_JLV = "jlv";
    private final String KEY_CLAVE = "clave";
    private final String TAG="MainActivity";


    /**
     * Request body values that uploadComercio's getParams reads when Volley builds the request, so
     * they must be assigned before uploadComercio is called.
     */
    private String  val_Jlv, val_Names, val_Clave;
    public static ArrayList<String> numbers;
    /**
     * Shared counter for every spinner lookup loop; each loop resets it to 0 before scanning.
     */
    Integer index;

    /**
     * Entries of spLocalidad; a stored localidad is reselected only if it equals one of these
     * strings exactly, including accents and case.
     */
    String[] listaloc = {"Aguilares", "Alberdi", "Concepción", "Los Sarmientos", "Monte Bello", "Monteros",
            "Rio Chico", "Santa Ana" , "Trinidad", "Villa Hileret"};
    /**
     * Entries of spProvincias, 24 in all, matched by exact equals in the same way as the
     * localities.
     */
    String[] listaprov = {"Buenos Aires", "Catamarca", "Chaco", "Chubut", "Cordoba", "Corrientes",
            "Entre Rios", "Extranjero", "Formosa", "Jujuy", "La Pampa", "La Rioja", "Mendoza",
            "Misiones", "Neuquen", "Rio Negro", "Salta", "Santa Cruz", "Santa Fe", "San Juan",
            "San Luis", "Santiago del Estero", "Tierra del Fuego", "Tucuman"};
    /**
     * Entries of spSexo; the stored value must be one of these upper-case strings to be
     * reselected.
     */
    String[] listasexo = {"MASCULINO", "FEMENINO"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        numbers = new ArrayList<String>();

        SharedPreferences pref = getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);

        spProvincias= findViewById(R.id.editProvincia);
        ArrayAdapter<CharSequence> adapterProvincias = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_selectable_list_item, listaprov);
        spProvincias.setAdapter(adapterProvincias);
        // Index 23 is the last entry, "Tucuman", which stays the default when no stored province
        // matches later.
        spProvincias.setSelection(23);

        spProvincias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter was built from, so it maps
                // straight back to the chosen string.
                provincia =  listaprov[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spLocalidad= findViewById(R.id.spLocalidad);
        ArrayAdapter<CharSequence> adapterLocalidad = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_selectable_list_item, listaloc);
        spLocalidad.setAdapter(adapterLocalidad);
        // Starts on "Aguilares", the first locality, until a stored value or the user changes it.
        spLocalidad.setSelection(0);

        spLocalidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                localidad =  listaloc[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSexo= findViewById(R.id.editSexo);
        ArrayAdapter<CharSequence> adapterSexo = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_selectable_list_item, listasexo);
        // No explicit selection here, so the spinner shows the first entry, "MASCULINO", unless a
        // stored value is matched later.
        spSexo.setAdapter(adapterSexo);


        spSexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sexo =  listasexo[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etCel = findViewById(R.id.editCel);
        etDni = findViewById(R.id.editDni);
        etEmail = findViewById(R.id.editEmail);
        etTarjeta = findViewById(R.id.editTarjeta);
        etNombre = findViewById(R.id.editNombre);
        etRazonSocial= findViewById(R.id.editRazonSocial);
        btnMostrar = findViewById(R.id.btnMostrar);
        btnGuardar = findViewById(R.id.btnGuardar);
        etDomicilio = findViewById(R.id.editDomicilio);
        etClave = findViewById(R.id.editClave);
        // Every input starts hidden; only the "recargar" path and the first-run path below make
        // them visible again.
        etCel.setVisibility(View.INVISIBLE);
        etDni.setVisibility(View.INVISIBLE);
        etEmail.setVisibility(View.INVISIBLE);
        etTarjeta.setVisibility(View.INVISIBLE);
        etNombre.setVisibility(View.INVISIBLE);
        etRazonSocial.setVisibility(View.INVISIBLE);
        etDomicilio.setVisibility(View.INVISIBLE);
        etCel.setVisibility(View.INVISIBLE);
        etClave .setVisibility(View.INVISIBLE);



        // If the permission is already granted, imei is filled at once; otherwise it stays null
        // until onRequestPermissionsResult runs after the user answers the dialog.
        consultarPermiso(Manifest.permission.READ_PHONE_STATE, PHONESTATS);

        // These locals shadow the fields of the same names, so the values read from preferences
        // below never reach the fields unless assigned through MainActivity.this.
        String dni, email, cel, imei, nombre, razonsocial, localidad, domicilio, tarjeta, token,
                provincia, sexo, clave;

        SharedPreferences prefs = getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
        token=FirebaseInstanceId.getInstance().getToken();
        // FCM
        FirebaseMessaging.getInstance().subscribeToTopic("SISTARGCLIENTES");

        // The "0" default for ComerciosDNI marks a device that has never saved the form, and the
        // branch below tests for it.
        dni  = prefs.getString("ComerciosDNI","0");
        nombre=prefs.getString("ComerciosNombre","Anonimo");
        cel  =prefs.getString("ComerciosCel","0");
        tarjeta=prefs.getString("ComerciosTarjeta","000000");
        email=prefs.getString("ComerciosEmail","");
        sexo =prefs.getString("ComerciosSexo","");
        razonsocial =prefs.getString("ComerciosRazonSocial","");
        localidad =prefs.getString("ComerciosLocalidad","");
        domicilio =prefs.getString("ComerciosDomicilio","");
        provincia =prefs.getString("ComerciosProvincia","");
        // The automatic upload sends this stored identifier, not the imei field that the
        // permission flow fills.
        imei  = prefs.getString("ComerciosImei","");
        clave = prefs.getString("ComerciosClave","");

        // Only whether the extra is present matters; its value is never read.
        String recargar= getIntent().getStringExtra("recargar");
        if (recargar !=null){
            etCel.setVisibility(View.VISIBLE);
            etDni.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);
            etTarjeta.setVisibility(View.VISIBLE);
            etNombre.setVisibility(View.VISIBLE);
            etRazonSocial.setVisibility(View.VISIBLE);
            etDomicilio.setVisibility(View.VISIBLE);
            etCel.setVisibility(View.VISIBLE);
            etClave .setVisibility(View.VISIBLE);
        }
        // Reload path: fills the now-visible form with the saved values for editing and sends
        // nothing.
        if (recargar !=null) {
            etDni.setText(dni);
            etClave.setText(clave);
            etCel.setText(cel);
            etTarjeta.setText(tarjeta);
            etNombre.setText(nombre);
            etEmail.setText(email);
            etDomicilio.setText(domicilio);
            etRazonSocial.setText(razonsocial);
            // Stops at the first match by jumping index past the end; for "FEMENINO" index 1
            // matches, becomes 3, then 4, and the loop exits. With no match, such as the empty
            // default, the spinner and field keep their earlier values.
            index = 0;
            while (index < listasexo.length) {
                if (listasexo[index].equals(sexo)) {
                    spSexo.setSelection(index);
                    index=listasexo.length + 1;
                    // Sets the field directly, so it holds the stored value without depending on
                    // when the spinner listener fires.
                    MainActivity.this.sexo = sexo;
                }
                index++;
            }
            index = 0;
            while (index < listaprov.length) {
                if (listaprov[index].equals(provincia)) {
                    spProvincias.setSelection(index);
                    index=listaprov.length + 1;
                    MainActivity.this.provincia = provincia;
                }
                index++;
            }
            index = 0;
            while (index < listaloc.length) {
                if (listaloc[index].equals(localidad)) {
                    spLocalidad.setSelection(index);
                    index=listaloc.length + 1;
                    MainActivity.this.localidad = localidad;
                }
                index++;
            }
        } else if  (!dni.equals("0") ) {
            try {
                // val_Names keeps the raw stored name, which is sent as the names parameter and
                // shown in etNombre below.
                val_Names = nombre;
                nombre  =      URLEncoder.encode(nombre, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Uri.encode escapes each value, so a space becomes %20 and an "&" becomes %26; a
            // value can then never split into an extra parameter.
            String dataString =
                    "dni=" +Uri.encode(dni)+
                    "&clave="+Uri.encode(clave)+
                    "&tarjeta="+Uri.encode(tarjeta)+
                    "&cel="+Uri.encode(cel)+
                    "&email="+Uri.encode(email)+
                    "&imei="+Uri.encode(imei)+
                    "&sexo="+Uri.encode(sexo)+
                    "&razonsocial="+Uri.encode(razonsocial)+
                    "&localidad="+Uri.encode(localidad)+
                    "&domicilio="+Uri.encode(domicilio)+
                    "&provincia="+Uri.encode(provincia)+
                    "&token="+Uri.encode(token);
            /** Creating object for MCrypt */
            MCrypt mcrypt = new MCrypt();
            /* Encrypt */
            try {
                mcrypt.encrypt(dataString);
            } catch (Exception e) { e.printStackTrace();   }
            // The Base64 of the UTF-8 query string becomes the jlv parameter; "dni=12" gives
            // "ZG5pPTEy". Base64.DEFAULT also wraps the output at 76 characters and ends it with a
            // newline.
            val_Jlv = Base64.encodeToString(dataString.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            // val_Jlv and val_Names are both set by this point, so getParams has what it needs.
            uploadComercio();

            // The fields are filled even though they stay invisible, so the values are already in
            // place if the upload fails.
            etDni.setText(dni);
            etClave.setText(clave);
            etCel.setText(cel);
            etTarjeta.setText(tarjeta);
            etNombre.setText(val_Names);
            etEmail.setText(email);
            etDomicilio.setText(domicilio);
            etRazonSocial.setText(razonsocial);
            index = 0;
            while (index < listasexo.length) {
                if (listasexo[index].equals(sexo)) {
                    spSexo.setSelection(index);
                    index=listasexo.length + 1;
                    MainActivity.this.sexo = sexo;
                }
                index++;
            }
            index = 0;
            while (index < listaprov.length) {
                if (listaprov[index].equals(provincia)) {
                    spProvincias.setSelection(index);
                    index=listaprov.length + 1;
                    MainActivity.this.provincia = provincia;
                }
                index++;
            }
            index = 0;
            while (index < listaloc.length) {
                if (listaloc[index].equals(localidad)) {
                    spLocalidad.setSelection(index);
                    index = listaloc.length + 1;
                    MainActivity.this.localidad = localidad;
                }
                index++;
            }

        } else {
            // First run, with no saved DNI: shows the empty form for the user to fill.
            etCel.setVisibility(View.VISIBLE);
            etDni.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);
            etTarjeta.setVisibility(View.VISIBLE);
            etNombre.setVisibility(View.VISIBLE);
            etRazonSocial.setVisibility(View.VISIBLE);
            etDomicilio.setVisibility(View.VISIBLE);
            etCel.setVisibility(View.VISIBLE);
            etClave .setVisibility(View.VISIBLE);
        }

        // Copies the saved values back into the inputs and spinners without changing their
        // visibility, using the same first-match lookup loops as onCreate.
        btnMostrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String dni, email, cel, tarjeta, nombre, razonsocial, localidad, domicilio, token,
                        provincia, sexo, clave;

                SharedPreferences prefs = getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
                token=FirebaseInstanceId.getInstance().getToken();
                dni  = prefs.getString("ComerciosDNI","0");
                clave = prefs.getString("ComerciosClave","");
                nombre=prefs.getString("ComerciosNombre","Anonimo");
                cel  =prefs.getString("ComerciosCel","0");
                tarjeta=prefs.getString("ComerciosTarjeta","000000");
                email=prefs.getString("ComerciosEmail","");
                domicilio =prefs.getString("ComerciosDomicilio","");
                razonsocial =prefs.getString("ComerciosRazonSocial","");
                sexo =prefs.getString("ComerciosSexo","");
                localidad =prefs.getString("ComerciosLocalidad","");
                provincia =prefs.getString("ComerciosProvincia","");
                etDni.setText(dni);
                etClave.setText(clave);
                etCel.setText(cel);
                etTarjeta.setText(tarjeta);
                etNombre.setText(nombre);
                etRazonSocial.setText(razonsocial);

                etEmail.setText(email);
                etDomicilio.setText(domicilio);

                index = 0;
                while (index < listasexo.length) {
                    if (listasexo[index].equals(sexo)) {
                        spSexo.setSelection(index);
                        index=listasexo.length + 1;
                        MainActivity.this.sexo = sexo;
                    }
                    index++;
                }
                index = 0;
                while (index < listaprov.length) {
                    if (listaprov[index].equals(provincia)) {
                        spProvincias.setSelection(index);
                        index=listaprov.length + 1;
                        MainActivity.this.provincia = provincia;
                    }
                    index++;
                }
                index = 0;
                while (index < listaloc.length) {
                    if (listaloc[index].equals(localidad)) {
                        spLocalidad.setSelection(index);
                        index=listaloc.length + 1;
                        MainActivity.this.localidad = localidad;
                    }
                    index++;
                }
            }
        });

        // REGISTRAR COMERCIOS
        btnGuardar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Saves the form before sending it, so the next onCreate takes the automatic path
                // as long as the DNI is not "0".
                SharedPreferences pref =  getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =  pref.edit();
                editor.putString("ComerciosDNI", etDni.getText().toString());
                editor.putString("ComerciosClave", etClave.getText().toString());
                editor.putString("ComerciosCel",etCel.getText().toString());
                editor.putString("ComerciosTarjeta",etTarjeta.getText().toString());
                editor.putString("ComerciosEmail",etEmail.getText().toString());
                editor.putString("ComerciosEmail",etEmail.getText().toString());
                // Uses the field filled by the permission flow, which is still null if the
                // permission has not been granted.
                editor.putString("ComerciosImei",MainActivity.this.imei);
                editor.putString("ComerciosNombre",etNombre.getText().toString());
                editor.putString("ComerciosRazonSocial",etRazonSocial.getText().toString());
                // Always resets ComerciosId to "0" on every save.
                editor.putString("ComerciosId","0");
                editor.putString("ComerciosDomicilio",etDomicilio.getText().toString());
                editor.putString("ComerciosSexo",MainActivity.this.sexo);
                editor.putString("ComerciosProvincia",MainActivity.this.provincia);
                editor.putString("ComerciosLocalidad",MainActivity.this.localidad);

                // commit writes synchronously, so the preferences are stored before the requests
                // below go out.
                editor.commit();

                String dni, email, cel, token,sexo,nombre,razonsocial,domicilio,localidad,tarjeta,clave,provincia;
                token=FirebaseInstanceId.getInstance().getToken();
                // Subscribes to the merchants topic here, while onCreate subscribes to the clients
                // topic on every launch.
                FirebaseMessaging.getInstance().subscribeToTopic("SISTARGCOMERCIOS");
                dni  =etDni.getText().toString();
                clave=etClave.getText().toString();
                // Sends the token in its own request with its own queue, so its result and the
                // registration result can arrive in either order.
                enviarTokenToServer(token, dni);
                nombre =etNombre.getText().toString();
                cel  =etCel.getText().toString();
                tarjeta=etTarjeta.getText().toString();
                email=etEmail.getText().toString();
                razonsocial=etRazonSocial.getText().toString();
                domicilio=etDomicilio.getText().toString();
                sexo=MainActivity.this.sexo;
                provincia=MainActivity.this.provincia;
                localidad=MainActivity.this.localidad;
                Toast.makeText(getApplicationContext(),"Registrando Comercio : " + etRazonSocial.getText().toString(), Toast.LENGTH_LONG).show();
                val_Names = nombre;
                String dataString =
                        "dni="+Uri.encode(dni)+
                                "&clave="+Uri.encode(clave)+
                                "&tarjeta="+Uri.encode(tarjeta)+
                                "&cel="+Uri.encode(cel)+
                                "&email="+Uri.encode(email)+
                                "&imei="+Uri.encode(MainActivity.this.imei)+
                                "&sexo="+Uri.encode(sexo)+
                                "&razonsocial="+Uri.encode(razonsocial)+
                                "&localidad="+Uri.encode(localidad)+
                                "&domicilio="+Uri.encode(domicilio)+
                                "&provincia="+Uri.encode(provincia)+
                                "&token="+Uri.encode(token);

                // codifico el dataString en Base_64
                val_Jlv = Base64.encodeToString(dataString.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                // The query string here matches the automatic path's string field for field,
                // except that imei comes from the field rather than from preferences.
                uploadComercio();
            }
        });
    }

    /**
     * Both branches make the same request, so whether a rationale applies has no effect. The IMEI
     * is read here only when the permission is already held.
     */
    private void consultarPermiso(String permiso, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permiso)
                != PackageManager.PERMISSION_GRANTED) {
            //si no tiene permiso
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)) {
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            } else {
                //request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            }
        } else {
            // A SecurityException inside obtenerIMEI yields an empty string here, not an
            // exception.
            imei = obtenerIMEI();
            Toast.makeText(this, permiso + " El permiso a la aplicación esta concedido.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permisos, int[] grantResults) {
        // Only PHONESTATS is handled; results for any other request code are ignored.
        switch (requestCode) {
            case PHONESTATS: {
                //caso de PHONESTATS
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // Fills the imei field later than onCreate, so it only affects saves made
                    // after the user grants the permission.
                    imei = obtenerIMEI();
                } else {
                    Toast.makeText(this, "Has negado el permiso a la aplicación", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Returns "" when the read is refused, so callers never get an exception from this method.
     */
    private String obtenerIMEI() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String identificadorImei = "";
        try {
            // API 26 and later use getImei; older versions fall back to getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                identificadorImei = manager.getImei();
            } else {
                identificadorImei = manager.getDeviceId();
            }
        } catch (SecurityException e) {
            // desde Android 10 solo las apps privilegiadas leen el IMEI
            e.printStackTrace();
        }
        return identificadorImei;
    }

    /**
     * Posts val_Jlv and val_Names, blocking the screen with a progress dialog until Volley calls
     * back on the main thread.
     */
    private void uploadComercio(){
        // The final false makes the dialog non-cancelable, so only the two callbacks below can
        // dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this,"Registrando...", "Espere por favor...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Toast.makeText(MainActivity.this, response, Toast.LENGTH_LONG).show();
                        // Only this exact reply counts as success; any other text is just shown in
                        // the toast, and the user stays on this screen.
                        if (response.equals("<carga correcta>")) {
                            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from
                            // MenuActivity does not return to the form.
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismisses the dialog on failure too; otherwise the non-cancelable dialog
                        // would stay up.
                        loading.dismiss();
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String>getParams() throws AuthFailureError {
                // Hashtable rejects null values, so both val_Jlv and val_Names must be non-null
                // when Volley asks for the parameters.
                Map<String,String> params = new Hashtable<String, String>();
                params.put(KEY_JLV, val_Jlv);
                params.put(KEY_NAMES, val_Names);
                return params;
            }
        };
        // Each call creates a new request queue rather than reusing a shared one.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Posts the FCM token with the DNI and the fixed system name so the server can link them; both
     * arguments must be non-null for the same Hashtable reason as in uploadComercio.
     */
    private void enviarTokenToServer(final String TOKEN,final String DNI) {
        //URL De envio de datos
        String url="https://registro.example/notificaciones/registrarToken.php";
//Creo un nuevo StringRequest del metodo post.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any reply from the server counts as success, since the response body is never
                // checked.
                Toast.makeText(getApplicationContext(),"Se registro exitosamente",Toast.LENGTH_LONG).show();}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors both end up here with the same fixed message, and
                // nothing is retried.
                Toast.makeText(getApplicationContext(),"ERROR EN LA CONEXION",Toast.LENGTH_LONG).show();}}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new Hashtable<>();
                //Agrego todos los parametros al Map junto con su clave.
                params.put("Token",TOKEN);
                // This system label matches the topic that the save button subscribes to.
                params.put("sistema", "SISTARGCOMERCIOS");
                params.put("dni", DNI);
                return params;
            }
        };
        //Agrego al volley el RequestQueue para que envie los datos.
        Volley.newRequestQueue(this).add(request);
    }

}
