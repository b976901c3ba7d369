/*
 * Decides at launch where a merchant goes. With no stored DNI it hands off to MainActivity for
 * first registration. Otherwise it reads the saved merchant profile from the "SistargComercios"
 * preferences and builds a URL-style query string that includes the current Firebase token. It
 * Base64-encodes that string and queues two Volley requests on one shared queue. obtenerDatosJson
 * looks up the merchant id by token and stores it back in preferences, while uploadComercio posts
 * the profile and opens MenuActivity only when the server answers with its exact success text; the
 * upload does not wait for the lookup.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBienvenida extends AppCompatActivity {

    private Context contexto;

    /**
     * Last value read by the lookup callback; set to an empty string when the lookup fails.
     */
    private String respuestaqueue;
    /**
     * Assigned only on the returning-merchant path of onCreate, so both request methods must run
     * after it is created.
     */
    private RequestQueue queue;

    private final String UPLOAD_URL = "https://portal.example/appcomercios/registrarcomercio.php";
    private final String KEY_NAMES = "names";
    private final String KEY_JLV = "jlv";
    private final String KEY_CLAVE = "clave";
    /**
     * Sent as the "names" POST field; copied from the stored name, whose default is "Anonimo".
     */
    private String val_Names;
    /**
     * Sent as the "jlv" POST field and holds the Base64 text of the whole query string built in
     * onCreate.
     */
    private String val_Jlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bienvenida);

        contexto=this;

        // Busco y obtengo todos datos personales del comercio observando los datos guardados
        SharedPreferences preferencias= getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
        // The token is used by both requests: as the token field of the query string and as the
        // filter value of the id lookup.
        String token= FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic("SISTARGCLIENTES");

        // A DNI of "0", the default when nothing was saved, marks a device where no merchant has
        // registered yet; the other defaults only fill missing fields.
        String vdatodni = preferencias.getString("ComerciosDNI", "0");
        String vdatonombre = preferencias.getString("ComerciosNombre", "Anonimo");
        String vdatocel = preferencias.getString("ComerciosCel", "0");
        String vdatotarjeta = preferencias.getString("ComerciosTarjeta", "000000");
        String vdatoemail = preferencias.getString("ComerciosEmail", "");
        String vdatosexo = preferencias.getString("ComerciosSexo", "");
        String vdatorazonsocial = preferencias.getString("ComerciosRazonSocial", "");
        String vdatolocalidad = preferencias.getString("ComerciosLocalidad", "");
        String vdatodomicilio = preferencias.getString("ComerciosDomicilio", "");
        String vdatoprovincia = preferencias.getString("ComerciosProvincia", "");
        String vdatoimei = preferencias.getString("ComerciosImei", "");
        String vdatoclave = preferencias.getString("ComerciosClave", "");

        if (vdatodni.equals("0")) {
            // Nunca se registro en este celular, debe grabar sus datos ir al Main Activity
            Intent intencion = new Intent(MainBienvenida.this, MainActivity.class);
            startActivity(intencion);
            // No request is queued on this path; finish removes this screen so going back from
            // MainActivity does not return here.
            finish(); // destruye esta activitity
        }
        else {
            // Ya ha ingresado sus datos antes, leer, actualizar y guardar sus TOKEN nada mas
            String parametros;

            try {
                val_Names = vdatonombre;
                URLEncoder.encode(vdatonombre, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Each value is percent-encoded with Uri.encode so characters such as & or = inside a
            // field cannot split it; for example a razonsocial of "A&B" becomes "A%26B".
            parametros = "dni=" + Uri.encode(vdatodni) + "&clave=" + Uri.encode(vdatoclave) + "&tarjeta=" + Uri.encode(vdatotarjeta) + "&cel=" + Uri.encode(vdatocel) + "&email=" + Uri.encode(vdatoemail) + "&imei=" + Uri.encode(vdatoimei) + "&sexo=" + Uri.encode(vdatosexo) + "&razonsocial=" + Uri.encode(vdatorazonsocial) + "&localidad=" + Uri.encode(vdatolocalidad)+ "&domicilio=" + Uri.encode(vdatodomicilio) + "&provincia=" + Uri.encode(vdatoprovincia) + "&token=" + Uri.encode(token);
            MCrypt mcrypt = new MCrypt();

            try { /* Encrypt */
                mcrypt.encrypt(parametros);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Encode con el algoritmo Base64
            val_Jlv=Base64.encodeToString(parametros.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            // The queue must exist before the two calls below, since both add their requests to
            // it.
            queue = Volley.newRequestQueue(this);  // obtiene las queue

            // Asks the table service for rows of sistargcomercios whose token equals this device's
            // token and saves their idcomercio.
            this.obtenerDatosJson("sistargcomercios", "token", token, "idcomercio");

            // Subir al servidor y volver
            uploadComercio();
        }
    }

    /**
     * Posts names and jlv as form fields to UPLOAD_URL behind a modal progress dialog; the dialog
     * is dismissed in both the success and the error callback, so every outcome closes it.
     */
    private void uploadComercio() {
        // Show loading screen:
        final ProgressDialog loading = ProgressDialog.show(this, "Registrando...", "Espere por favor...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Toast.makeText(MainBienvenida.this,response,Toast.LENGTH_LONG).show();
                        // Only an exact match of the body leads on to MenuActivity; any other text
                        // is just shown as a toast and the user stays on this screen.
                        if (response.equals("<carga correcta>")) {
                            // Le doy la bienvenida

                            Intent intencion = new Intent(getApplicationContext(), MenuActivity.class);
                            startActivity(intencion);
                            finish(); // destruye esta activitity Main Bienvenida
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(MainBienvenida.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Agregando textos como parametro al string request
                params.put(KEY_JLV, val_Jlv);
                params.put(KEY_NAMES, val_Names);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Fetches a JSON object from a table service, with the table name, filter field and filter
     * value in the query string, and copies the vCampo value of the returned rows into the
     * preference "ComerciosVar"+vCampo; with vCampo "idcomercio" the key is
     * "ComerciosVaridcomercio".
     */
    private void obtenerDatosJson(String vTabla, String vFiltro, String vFiltroValor, String vCampo){

        SharedPreferences preferencias=getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferencias.edit();
        // Resetting to "0" first means a failed request or an empty array leaves "0" instead of a
        // value from an earlier run.
        editor.putString("ComerciosVar"+vCampo, "0");
        editor.commit(); //para que grabe la configuracaon ahora

        String url="https://portal.example/webservices/tablajsonencode.php?tabla="+
                vTabla+"&filtrocampo="+vFiltro+"&filtrovalor="+vFiltroValor;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // The response must hold an array named after the table; each row's
                            // value overwrites the previous one, so with several rows the last one
                            // stays stored.
                            JSONArray vJson=response.getJSONArray(vTabla);
                            for(int i=0; i<vJson.length(); i++) {
                                respuestaqueue=vJson.getJSONObject(i).getString(vCampo);
                                Toast.makeText(MainBienvenida.this, vCampo+":" + respuestaqueue, Toast.LENGTH_SHORT).show();
                                SharedPreferences preferencias=getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=preferencias.edit();
                                editor.putString("ComerciosVar"+vCampo, respuestaqueue);
                                editor.commit(); //para que grabe la configuracaon ahora
                            }
                        } catch (JSONException e) {
                            // A missing array or field ends up here; values from rows committed
                            // before the failing one remain stored.
                            respuestaqueue ="";
                            Toast.makeText(MainBienvenida.this, "Error JSON:"+e, Toast.LENGTH_LONG).show();
                        } } },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MainBienvenida.this, "Error:"+error.toString(), Toast.LENGTH_LONG).show();
                        respuestaqueue ="";
                    } } );
        queue.add(jsonObjectRequest);
    }
}
