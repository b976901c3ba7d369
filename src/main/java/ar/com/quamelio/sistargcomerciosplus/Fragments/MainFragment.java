/*
 * Opens the merchant registration page inside a WebView, passing the profile stored on the device.
 * onCreateView reads twelve saved values, joins eleven of them with the Firebase token into a
 * query string, Base64-encodes it as the jlv parameter and sends the stored name as names. A
 * custom WebViewClient keeps navigation in the view, dismisses the dialog kept in progressBar when
 * a page finishes, and shows a bundled error page when the main page fails.
 */
package ar.com.quamelio.sistargcomerciosplus.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.R;

import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.charset.StandardCharsets;

/**
 * A simple {@link Fragment} subclass.
 */

public class MainFragment extends Fragment {

    /**
     * A field rather than a local so the WebViewClient callback can dismiss it after loading.
     */
    private ProgressDialog progressBar;
    WebView wv1;

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        String cName = "SistargComercios";
        // Values are read fresh each time the view is created, so profile edits show up on the
        // next visit.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(cName,Context.MODE_PRIVATE);

        wv1=view.findViewById(R.id.web_main);
        // Replaced below; only the last client set on the view gets callbacks.
        wv1.setWebViewClient(new WebViewClient());
        AlertDialog error = new AlertDialog.Builder(getActivity()).create();

        //Obtenemos el Token Firebase
        String token = FirebaseInstanceId.getInstance().getToken();

        //Armamos un bloque de informacion para parametrizar ?jlv= a la llamada a la web
        String vDni = "ComerciosDNI";
        String vClave = "ComerciosClave";
        String vNombreApynom= "ComerciosNombre";
        String vTarjeta= "ComerciosTarjeta";
        String vCel= "ComerciosCel";
        String vEmail= "ComerciosEmail";
        String vImei ="ComerciosImei";
        String vDomicilio= "ComerciosDomicilio";
        String vSexo="ComerciosSexo";
        String vLocalidad="ComerciosLocalidad";

        // Missing keys fall back to defaults so the URL is still built before registration; an
        // empty store sends dni=0 and names=Anonimo.
        String pDni=sharedPreferences.getString(vDni, "0");
        String pClave=sharedPreferences.getString(vClave, "0");
        String pNombreApynom=sharedPreferences.getString(vNombreApynom, "Anonimo");
        String pTarjeta=sharedPreferences.getString(vTarjeta, "000000");
        String pCel=sharedPreferences.getString(vCel, "0");
        String pEmail=sharedPreferences.getString(vEmail, "");
        String pImei=sharedPreferences.getString(vImei, "");
        String pDomicilio=sharedPreferences.getString(vDomicilio, "");
        String pSexo=sharedPreferences.getString(vSexo, "");
        String pLocalidad=sharedPreferences.getString(vLocalidad, "");
        String pRazonsocial=sharedPreferences.getString("ComerciosRazonSocial", "");
        String pProvincia=sharedPreferences.getString("ComerciosProvincia", "");

        // Each value is percent-encoded so separators inside it cannot split fields: an email
        // a&b@x becomes a%26b%40x. getToken() can return null before a token is issued.
        String pPassPlana= "dni="+Uri.encode(pDni)+"&clave="+Uri.encode(pClave)+"&tarjeta="+Uri.encode(pTarjeta)+"&cel="+Uri.encode(pCel)+"&email="+Uri.encode(pEmail)+"&imei="+Uri.encode(pImei)+"&sexo="+Uri.encode(pSexo)+"&razonsocial="+Uri.encode(pRazonsocial)+"&localidad="+Uri.encode(pLocalidad)+"&domicilio="+Uri.encode(pDomicilio)+"&provincia="+Uri.encode(pProvincia)+"&token="+Uri.encode(token);

        //Parametrizar para acceso web (codificar)
        byte[] data = pPassPlana.getBytes(StandardCharsets.UTF_8);
        // Base64 turns every 3 bytes into 4 characters, so a 300-byte query becomes 400, and
        // DEFAULT adds a newline every 76; the result is percent-encoded again when it goes into
        // the URL, so +, /, = and newlines travel as escapes.
        String pPassword = Base64.encodeToString(data,Base64.DEFAULT);

        //La llamada usando https
        String vUrl="https://portal.example/appcomercios/registrar.php?names="+Uri.encode(pNombreApynom)+"&jlv="+Uri.encode(pPassword);

        progressBar = ProgressDialog.show(getActivity(), "Accediendo a PORTAL.EXAMPLE", "Procesando datos...");
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
        wv1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links the page follows load in this same WebView, not in an external browser.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the path is logged, the query carries the credentials
                Log.i("ContentValues", "Carga finalizada de la url URL: " + (url == null ? null : Uri.parse(url).getPath()));
                // Guarded because onPageFinished can fire more than once per navigation, such as
                // across redirects.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images or scripts are ignored; only a failed main page is replaced. This
                // overload is called on API 23 and later.
                if (!request.isForMainFrame()) return;
                // Shows the page bundled in the app's assets and reports the WebResourceError text
                // in a toast.
                wv1.loadUrl("file:///android_asset/errorurl.html");
                Toast.makeText(getActivity(), "Error  : " + error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        wv1.getSettings().setSupportMultipleWindows(true);

        wv1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        wv1.getSettings().setAllowFileAccess(true);	//To ensure that if you will be including <script> within the html, they will work in file:// base url
        wv1.getSettings().setJavaScriptEnabled(true);

        //settings related to zoom option
        wv1.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works without on-screen buttons; wide viewport plus overview mode fits wide
        // pages to the screen.
        wv1.getSettings().setDisplayZoomControls(false);
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.getSettings().setSupportZoom(true);

        wv1.getSettings().setAllowFileAccessFromFileURLs(true);
        wv1.getSettings().setAllowFileAccess(true);

        // JELLY_BEAN_MR2 is API 18 and KITKAT is 19, so exactly one branch runs: API 19 and up
        // skip the cache, API 18 and below use cached copies first.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            //Este es para no guardar cache en buqueda de registros
            wv1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            wv1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Loaded last so the first request already uses the client and settings above.
        wv1.loadUrl(vUrl);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}
