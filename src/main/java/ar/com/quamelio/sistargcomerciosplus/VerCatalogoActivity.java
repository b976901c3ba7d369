/*
 * Shows a remote catalog page in a WebView and searches it by barcode. onCreate reads the saved
 * merchant profile from the SistargComercios preferences, packs it with the Firebase token into a
 * Base64 string kept in val_Jlv, and loads the page with code "0". The scan button starts the
 * ZXing scanner, and onActivityResult reloads the same page with the scanned code, reusing
 * val_Names and val_Jlv, so onCreate must have run first. The back key walks WebView history and
 * returns to MenuActivity once that history is empty.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.charset.StandardCharsets;

public class VerCatalogoActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnScanear;
    private EditText edCodBarra;
    private String val_CodBarra;
    String tokenApp; //El firebase token de la app
    String imei;   //imei del celular.
    String tarjeta;
    String nombre;
    String dni;
    String celular;
    String domicilio;
    String email;
    String sexo;
    String localidad;
    String provincia;
    String clave;
    /**
     * Created in onCreate before the first load and dismissed by the WebViewClient when a page
     * finishes.
     */
    private ProgressDialog progressBar;
    WebView wv1;
    private static final String TAG = "Main";

    /**
     * Kept from onCreate so that onActivityResult can rebuild the search URL without reading
     * preferences again.
     */
    private String val_Names,val_Jlv;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a Back press is handled here, and returning true consumes it so the default finish
        // does not also run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through pages visited inside the WebView; with no history left,
            // MenuActivity is started and this activity is finished so it leaves the back stack.
            if (wv1.canGoBack()) {
                wv1.goBack();
            }else{
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vercatalogo);

        SharedPreferences prefs = this.getSharedPreferences("SistargComercios",MODE_PRIVATE);

        btnScanear=findViewById(R.id.btnBuscarCodBar);
        edCodBarra =findViewById(R.id.tvBuscarCodBar);
        // Agregando el Listener al boton

        btnScanear.setOnClickListener(this);
        // Initial search code, so the first load asks for codbarra=0 before anything has been
        // scanned.
        val_CodBarra = "0";
        //Obtenemos el WebView de la activity.
        wv1=findViewById(R.id.web_main_vercatalogo);

        String tokenApp = FirebaseInstanceId.getInstance().getToken();

        // Missing keys fall back to placeholders: "0" for DNI, key and phone, "Anonimo" for the
        // name, "000000" for the card and empty text for the rest.
        String dni = prefs.getString("ComerciosDNI","0");
        String clave = prefs.getString("ComerciosClave","0");
        String nombre = prefs.getString("ComerciosNombre","Anonimo");
        String celular = prefs.getString("ComerciosCel","0");
        String tarjeta = prefs.getString("ComerciosTarjeta","000000");
        String email = prefs.getString("ComerciosEmail","");
        imei = prefs.getString("ComerciosImei","");
        String domicilio = prefs.getString("ComerciosDomicilio","");
        String sexo = prefs.getString("ComerciosSexo","");
        String localidad = prefs.getString("ComerciosLocalidad","");
        String razonsocial = prefs.getString("ComerciosRazonSocial", "");
        String provincia = prefs.getString("ComerciosProvincia","");

        // Each value is passed through Uri.encode so that an & or = inside it cannot split or
        // merge pairs when the string is parsed back.
        String verificado = "dni="+Uri.encode(dni)+"&clave="+Uri.encode(clave)+"&tarjeta="+Uri.encode(tarjeta)+"&cel="+Uri.encode(celular)+"&email="+Uri.encode(email)+"&imei="+Uri.encode(imei)+"&sexo="+Uri.encode(sexo)+"&razonsocial="+Uri.encode(razonsocial)+"&localidad="+Uri.encode(localidad)+"&domicilio="+Uri.encode(domicilio)+"&provincia="+Uri.encode(provincia)+"&token="+Uri.encode(tokenApp);
        val_Names=nombre;
        byte[] data = verificado.getBytes(StandardCharsets.UTF_8);
        // Base64 of the UTF-8 bytes turns every 3 bytes into 4 characters, so a 300-byte string
        // gives 400 characters. DEFAULT also inserts newlines, and the later Uri.encode escapes
        // them along with +, / and =.
        val_Jlv = Base64.encodeToString(data, Base64.DEFAULT);
        // Shown before the client is attached and the URL is loaded, so it covers the whole first
        // load.
        progressBar = ProgressDialog.show(VerCatalogoActivity.this, "Accediendo a PORTAL-COMERCIOS.EXAMPLE", "Procesando datos...");
        wv1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself instead of handing
                // them to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Se omite la query, que lleva las credenciales codificadas
                Log.i(TAG, "Carga finalizada de la url URL: " + (url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url));
                // onPageFinished fires for later pages too, including the error page, so the
                // dialog is dismissed only while it is still up.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // The platform calls this overload only on API 23 and later. Failed images,
                // scripts and other subresources are ignored, and only a failed main page is
                // replaced by the bundled error asset and reported in a toast.
                if (!request.isForMainFrame()) return;
                wv1.loadUrl("file:///android_asset/errorurl.html");
                Toast.makeText(getApplicationContext(), "Error  : " + error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        wv1.getSettings().setSupportMultipleWindows(true);

        wv1.getSettings().setJavaScriptCanOpenWindowsAutomatically
                (true);

        wv1.getSettings().setAllowFileAccess
                (true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setBuiltInZoomControls(true);
        wv1.getSettings().setDisplayZoomControls(false);
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.getSettings().setSupportZoom(true);
        // File URLs may be loaded, but script in a file page may not read other file URLs.
        wv1.getSettings().setAllowFileAccessFromFileURLs(false);
        wv1.getSettings().setAllowFileAccess(true);

        // Drops cached pages, disk files included, so the catalog is fetched fresh.
        wv1.clearCache(true);

        // The two checks never overlap. SDK 19 or newer gets LOAD_NO_CACHE, and SDK 18 or older
        // gets LOAD_CACHE_ELSE_NETWORK; for example, 18 fails 18 < 18 but passes 18 < 19.
        if(Build.VERSION_CODES.JELLY_BEAN_MR2 < android.os.Build.VERSION.SDK_INT){
            wv1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wv1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // First search in BUSCAR mode, with code "0", the plain name and the encoded profile.
        wv1.loadUrl("https://portal-comercios.example/appcomercios/vercatalogo.php?modo=BUSCAR&codbarra="+Uri.encode(val_CodBarra)+"&names="+Uri.encode(nombre)+"&jlv="+Uri.encode(val_Jlv));
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns null when the result does not belong to the scanner request, so other results
        // are left alone.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Contents are null when the scan was cancelled. The field then shows "0", but the
            // page is not reloaded and val_CodBarra keeps its last value.
            if (scanningResult.getContents() != null) {
                edCodBarra.setText(scanningResult.getContents());
                // The code is read back from the field so the URL matches what the user sees.
                val_CodBarra = edCodBarra.getText().toString();
                // The reload uses the stored val_Names and val_Jlv because the onCreate locals no
                // longer exist.
                wv1.loadUrl("https://portal-comercios.example/appcomercios/vercatalogo.php?modo=BUSCAR&codbarra="+Uri.encode(val_CodBarra)+"&names="+Uri.encode(val_Names)+"&jlv="+Uri.encode(val_Jlv));
            }else{
                edCodBarra.setText("0");
            }
        }
    }

    /**
     * Only the scan button triggers anything here. initiateScan opens the scanner, and its answer
     * comes back through onActivityResult.
     */
    public void onClick(View v) {
        //Si se realiza click en el boton
        if(v==btnScanear){
            // Instanciar la clase IntentIntegrator pasandole la actividad
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            // Iniciamos el proceso de scanner
            scanIntegrator.initiateScan();
        }

    }
}
