/*
 * Lets the user edit a customer record with a photo, fill it from a server lookup by DNI or from a
 * scanned barcode, and send it to the backend. On creation it looks up the merchant id by the
 * device's Firebase token and stores it in shared preferences, where the DNI lookup and the
 * multipart upload read it back. Each button sets sModoCaptura before it starts the camera,
 * gallery, scanner or maps, and onActivityResult branches on that mode to decide how to read what
 * comes back. The shared bitmap field holds the image last shown and is what the Base64 upload
 * sends, while the gallery's file Uri feeds the multipart upload.
 */
package ar.com.quamelio.sistargcomerciosplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all five buttons; onClick tells them apart by comparing the
 * clicked view against each button field.
 */
public class ClienteActivity extends AppCompatActivity implements View.OnClickListener{


    private EditText etCliCodigo,etCliDNI, etCliNombre, etCliDomicilio, etCliCel, etCliCodBarra, etCliGeoLoc;
    private Button btnBuscar, btnCarpeta, btnSubir, btnCodBar,btnGoogle;
    private ImageView imageView;
    /**
     * Capture mode set in onClick to "tomar", "carpeta", "codigodebarra" or "googlemaps"; it stays
     * null until a button is pressed, and both onActivityResult and the upload button read it.
     */
    private String sModoCaptura;
    /**
     * Created in onCreate and replaced by a new queue each time the DNI lookup fires; both lookups
     * and uploadImage add their requests to whichever queue is current.
     */
    private RequestQueue queue;
    /**
     * Holds the value read by the last row of a lookup, or an empty string after a JSON or network
     * error.
     */
    private String respuestaqueue;
    private Context contexto;
    private ProgressBar progressBar;
    private String idcomercio;

    //codigo de solicitud para elegir una imagen de la galeria
    private final int PICK_IMAGE_REQUEST = 1;

    //AQUI PONE LA DIRECCION DE TU SERVIDOR
    private final String UPLOAD_URL = "https://backend.example/webservices/uploadcliente.php";
    /**
     * Fetched once when the activity object is built, before onCreate runs; uploadImage sends an
     * empty string in its place when it is null.
     */
    private final String vToken = FirebaseInstanceId.getInstance().getToken();
    /**
     * These names become the form field names of the Base64 POST in uploadImage; the multipart
     * upload writes its own literal names and uses "image" for the file.
     */
    private final String KEY_IMAGEN = "foto";
    private final String KEY_CLICODIGO= "codigo";
    private final String KEY_CLIDNI= "dni";
    private final String KEY_CLINOMBRE = "nombre";
    private final String KEY_CLICEL = "nrocel";
    private final String KEY_CLIDOM = "domicilio";
    private final String KEY_TOKEN= "token";
    private final String KEY_CLIGEOLOC ="geoloc";
    private final String KEY_CODBAR = "codbarra";

    /**
     * Image that uploadImage encodes: it starts as the layout's placeholder and is replaced by a
     * gallery pick, a camera thumbnail or a downloaded customer photo.
     */
    private Bitmap bitmap;

    //path of the picked image (gallery app)
    private Uri filePath;



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to MenuActivity and closes this screen instead of the default back handling;
        // returning true consumes the key so the superclass never sees it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }//onKeyDown

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        contexto=this;
        queue = Volley.newRequestQueue(this);

        // Used below as the filter value of the merchant lookup.
        String token = FirebaseInstanceId.getInstance().getToken();
        //usa funcion para obtener el valor de un campo de un registro en una tabla
        //debe incluir mensaje android.permission.INTERNET en al app para usar conexiones web

        btnBuscar=findViewById(R.id.btnCliBuscar);
        btnCarpeta=findViewById(R.id.btnCliCarpeta);
        btnSubir=findViewById(R.id.btnCliSubir);
        btnCodBar=findViewById(R.id.btnCliLeerCodBar);
        btnGoogle =findViewById(R.id.btnCliGoogle);


        progressBar = findViewById(R.id.progressBarCli);

        etCliCodigo=findViewById(R.id.editCliCodigo);
        etCliDNI =findViewById(R.id.editCliDNI);
        etCliCel =findViewById(R.id.editCliCelular);
        etCliCodBarra =findViewById(R.id.editCliCodigoBarra);
        etCliDomicilio=findViewById(R.id.editCliDomicilio);
        etCliNombre =findViewById(R.id.editCliNombre);
        etCliGeoLoc =findViewById(R.id.editCliGeoPosicion);

        // Only trims the text the layout starts with; later typing is trimmed where each value is
        // read.
        etCliDNI.setText(etCliDNI.getText().toString().trim());
        etCliNombre.setText(etCliNombre.getText().toString().trim());

        // al perder el foco, recorta un enlace de mapas a la parte entre "@" y "data="
        etCliGeoLoc.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus) {
                    String lvgeo = etCliGeoLoc.getText().toString().trim();
                    // Text with no "@" is left as typed. Example: after the "@",
                    // "-34.60,-58.38,15z/data=xyz" has "data=" at index 18, so the first 13
                    // characters, "-34.60,-58.38", are kept and the five before "data=" are
                    // dropped. Requiring an index above 4 keeps the end of the substring from
                    // going negative.
                    int indlvgeo = lvgeo.indexOf("@");
                    if(indlvgeo > -1){
                        String ligeo = lvgeo.substring(indlvgeo+1);
                        int indlgeo= ligeo.indexOf("data=");
                        if(indlgeo > 4){
                            ligeo = ligeo.substring(0,indlgeo-5);
                            etCliGeoLoc.setText(ligeo);
                        }
                    }
                }
            }
        });

        // al perder el foco, busca los datos del cliente por dni
        etCliDNI.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus) {
                    // Fires on every loss of focus, but only once the DNI has at least five
                    // characters.
                    if (etCliDNI.getText().toString().length()>4){
                        SharedPreferences preferencias=getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
                        // Merchant id saved by the lookup started in onCreate; it reads "0" while
                        // that request is pending or if it found no row.
                        String mIdComercio = preferencias.getString("ComerciosVaridcomercio","0");

                        Toast.makeText(ClienteActivity.this, "Buscando dni "  + etCliDNI.getText().toString().trim() + " en bases de datos...", Toast.LENGTH_LONG).show();
                        // Replaces the activity's queue, so later requests go to this new one.
                        queue = Volley.newRequestQueue(contexto);
                        obtenerDatosJsonDNI("sistargcomclientes", "dni",etCliDNI.getText().toString().trim(),mIdComercio) ;
                    }
                }
            }
        });

        imageView = findViewById(R.id.imageViewCli);
        Drawable drawable = imageView.getDrawable();
        // Relies on the layout's starting image being a BitmapDrawable; any other drawable type
        // makes this cast throw.
        bitmap = ((BitmapDrawable)drawable).getBitmap();


        btnBuscar.setOnClickListener(this);
        btnCarpeta.setOnClickListener(this);
        btnSubir.setOnClickListener(this);
        btnCodBar.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);

        // Resolves this device's merchant id from its token; the value is stored under
        // ComerciosVaridcomercio, the key the DNI lookup and uploadMultipart read.
        obtenerDatosJson("sistargcomercios", "token",token,"idcomercio") ;

    }//onCreate


    /**
     * Sends the gallery-picked file and the form fields as a multipart request through the upload
     * service, keyed by a random UUID and allowed up to two retries. Progress and the outcome come
     * back through the delegate and drive the progress bar. It needs filePath from a gallery pick;
     * any exception while building or starting the request, including resolving the path, ends in
     * a toast with its message.
     */
    public void uploadMultipart() {
        SharedPreferences preferencias=getSharedPreferences("SistargComercios", Context.MODE_PRIVATE);
        String mIdComercio = preferencias.getString("ComerciosVaridcomercio","0");

        String nombre = etCliNombre.getText().toString().trim();
        String dni = etCliDNI.getText().toString().trim();
        String nrocel = etCliCel.getText().toString().trim();
        String codigo = etCliCodigo.getText().toString().trim();
        String codbarra = etCliCodBarra.getText().toString().trim();
        String domicilio = etCliDomicilio.getText().toString().trim();
        String geoloc = etCliGeoLoc.getText().toString().trim();

        progressBar.setVisibility(View.VISIBLE);       //---- set the visibility of the progress bar to visible -----
        progressBar.setProgress(0);                    //---- reset the progress bar ----

        //AQUI LA RUTA DE TU SERVER
        try {
            // Turns the content Uri into a file system path, since the file is added to the
            // request by path.
            String path = getPath(filePath);
            String uploadId = UUID.randomUUID().toString();
            new MultipartUploadRequest(this, uploadId, Contants.UPLOADCLI_URL)
                    .addFileToUpload(path, "image") //parametro para el archivo
                    .addParameter("nombre", nombre) //añada txt params
                    .addParameter("dni", dni)
                    .addParameter("nrocel", nrocel)
                    .addParameter("domicilio", domicilio)
                    .addParameter("token",vToken)
                    .addParameter("codigo", codigo)
                    .addParameter("codbarra", codbarra)
                    .addParameter("geoloc",geoloc)
                    .addParameter("idcomercio", mIdComercio)
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                            // The percentage runs 0 to 100, which fits the progress bar's default
                            // maximum.
                            progressBar.setProgress(uploadInfo.getProgressPercent()) ;          //---- update the progress bar ----
                        }

                        @Override
                        public void onError(UploadInfo uploadInfo, Exception exception) {
                            Toast.makeText(contexto, "Error al Intentar Subir Archivo", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);       //---- set the visibility of the progress bar to gone -----
                        }

                        @Override
                        public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Toast.makeText(contexto, "Archivo Subido Exitosamente", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);       //---- set the visibility of the progress bar to gone -----
                        }

                        @Override
                        public void onCancelled(UploadInfo uploadInfo) {
                        }
                    }).startUpload();

        } catch (Exception exc) {
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }//onupload



    /**
     * Asks the table web service for the rows of ptabla whose pcampofiltro equals pvalorfiltro,
     * and saves each row's devolvercampo value in shared preferences under "ComerciosVar" plus
     * that name, with a toast. The key is first reset to "0" and committed synchronously, so
     * readers see "0" while the request is pending or when no row matches; with several rows the
     * last one wins.
     */
    private void obtenerDatosJson(String ptabla, String pcampofiltro,String pvalorfiltro, final String devolvercampo){

        SharedPreferences preferencias=getSharedPreferences("SistargComercios",Context.MODE_PRIVATE);
        SharedPreferences.Editor obj_editor = preferencias.edit();
        obj_editor.putString("ComerciosVar"+devolvercampo, "0");
        obj_editor.commit();

        final String tabla = ptabla;
        // Only the filter value is URL-encoded; the table and field names go into the query as
        // given.
        final String URL="https://backend.example/webservices/tablajsonencode.php?tabla="+ptabla+ "&filtrocampo=" +pcampofiltro+"&filtrovalor="+Uri.encode(pvalorfiltro);
        // Solicitamos el json:
        JsonObjectRequest jsonObjectRequest  = new JsonObjectRequest(Request.Method.GET,URL,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            //dentro del jsonArray tenemos todo!!
                            //tabla de la que tomo los datos
                            JSONArray jsonArray = response.getJSONArray(tabla);
                            // Recorremos todos los elementos:
                            for(int i=0; i<jsonArray.length(); i++) {
                                respuestaqueue = jsonArray.getJSONObject(i).getString(devolvercampo);
                                Toast.makeText(ClienteActivity.this,devolvercampo+":"+respuestaqueue, Toast.LENGTH_SHORT).show();
                                SharedPreferences preferencias=getSharedPreferences("SistargComercios",Context.MODE_PRIVATE);
                                SharedPreferences.Editor obj_editor = preferencias.edit();
                                obj_editor.putString("ComerciosVar"+devolvercampo,respuestaqueue);
                                obj_editor.commit();
                            }
                        } catch (JSONException e) {
                            respuestaqueue = "";
                            Toast.makeText(ClienteActivity.this, "Error JSON:"+e, Toast.LENGTH_LONG).show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ClienteActivity.this, "Error:"+error.toString(), Toast.LENGTH_LONG).show();
                respuestaqueue = "";
            }
        });
        queue.add(jsonObjectRequest);
    }


    // util para rellenar los datos del cliente (dni y datos)
    private void obtenerDatosJsonDNI(String ptabla, String pcampofiltro,String pvalorFiltro, String pidcomercio){

        // Uses the same table service as obtenerDatosJson and adds the merchant id to the query.
        // Each row returned overwrites every form field except DNI and starts a download of its
        // photo URL, so the last row's data is what stays. A row missing any of the eight keys
        // stops the loop with a JSONException toast, leaving fields from earlier rows in place.
        final String tabla = ptabla;
        final String URL="https://backend.example/webservices/tablajsonencode.php?tabla="+ptabla+ "&filtrocampo=" +pcampofiltro+"&filtrovalor="+Uri.encode(pvalorFiltro)+"&idcomercio="+pidcomercio;
        // Solicitamos el json:
        JsonObjectRequest jsonObjectRequest  = new JsonObjectRequest(Request.Method.GET,URL,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonObject = null;
                        try {
                            //dentro del jsonArray tenemos todo!!
                            //tabla de la que tomo los datos
                            JSONArray jsonArray = response.getJSONArray(tabla);
                            // Recorremos todos los elementos:
                            for(int i=0; i<jsonArray.length(); i++) {

                                jsonObject= jsonArray.getJSONObject(i);
                                String cliDNI = jsonObject.getString("dni");
                                String cliNombre = jsonObject.getString("nombre");
                                String cliDomicilio = jsonObject.getString("domicilio");
                                String cliNrocel = jsonObject.getString("nrocel");
                                String cliGeoloc = jsonObject.getString("geoloc");
                                String cliCodigo = jsonObject.getString("codigo");
                                String cliCodBarra = jsonObject.getString("codbarra");
                                String cliFoto = jsonObject.getString("foto");

                                // Runs in the background; when done it shows the photo and makes
                                // it the bitmap that uploadImage sends.
                                new DownloadImageTask(imageView).execute(cliFoto);

                                etCliNombre.setText(cliNombre);
                                etCliDomicilio.setText(cliDomicilio);
                                etCliCel.setText(cliNrocel);
                                etCliGeoLoc.setText(cliGeoloc);
                                etCliCodBarra.setText(cliCodBarra);
                                etCliCodigo.setText(cliCodigo);
                            }
                        } catch (JSONException e) {
                            respuestaqueue = "";
                            Toast.makeText(ClienteActivity.this, "Error JSON:"+e, Toast.LENGTH_LONG).show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ClienteActivity.this, "Error:"+error.toString(), Toast.LENGTH_LONG).show();
                respuestaqueue = "";
            }
        });
        queue.add(jsonObjectRequest);
    }//

    /**
     * Compresses at JPEG quality 100 and returns Base64 with the DEFAULT flags, so the text is
     * wrapped into lines.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Posts the current bitmap as Base64 together with the form fields as form parameters, behind
     * a progress dialog the user cannot cancel; both the success and error listeners dismiss it
     * and show the server's reply or the error message.
     */
    private void uploadImage(){
        //Showing the progress dialog
        final ProgressDialog loading = ProgressDialog.show(this,"Subiendo...","Espere por favor...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        //Disimiss el dialogo de barra
                        loading.dismiss();
                        //muestra la respuesta del servidor
                        Toast.makeText(ClienteActivity.this,s , Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading.dismiss();
                        Toast.makeText(ClienteActivity.this,volleyError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creando parametros
                String imagen = getStringImagen(bitmap);

                String nombre = etCliNombre.getText().toString().trim();
                String dni = etCliDNI.getText().toString().trim();
                String nrocel = etCliCel.getText().toString().trim();
                String codigo = etCliCodigo.getText().toString().trim();
                String codbarra = etCliCodBarra.getText().toString().trim();
                String domicilio = etCliDomicilio.getText().toString().trim();
                String geoloc = etCliGeoLoc.getText().toString().trim();

                //Agregando los parametros
                Map<String,String> params = new Hashtable<String, String>();
                //Añadiendo parametros
                params.put(KEY_IMAGEN, imagen);
                params.put(KEY_CLINOMBRE, nombre);
                params.put(KEY_CLIDNI, dni);
                params.put(KEY_CLICEL, nrocel);
                params.put(KEY_CLIDOM, domicilio);
                // Hashtable throws on null values, so a missing token is sent as an empty string.
                params.put(KEY_TOKEN, vToken == null ? "" : vToken);
                params.put(KEY_CLICODIGO, codigo);
                params.put(KEY_CODBAR, codbarra);
                params.put(KEY_CLIGEOLOC, geoloc);
                return params;
            }
        };
        //Agregando Solicitudes de cola
        queue.add(stringRequest);
    }//uploadImage


    //pregunta si elegir carpeta o tomar foto de camara
    private void showFileChooser(String modo){
        // The two checks are separate; any other mode starts nothing.
        if (modo.equals("tomar")) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //ESTO VA LLEVARTE A LA CAMARA PARA TOMAR T1. EL CODIGO 0 ES LA ACCION PARA TOMAR UNA FOTO
            startActivityForResult(takePicture, 0);
        }
        if (modo.equals("carpeta")) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Imagen"), PICK_IMAGE_REQUEST);
        }
    }//ShowFileChooser

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner result is parsed only when a scan was the last action started; every other
        // result is handled as an image.
        if (sModoCaptura.equals("codigodebarra")){
            // Returns null when the request code is not the scanner's, and the result is then
            // ignored.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,data);
            if(scanResult !=null){
                if(scanResult.getContents() != null){
                    //esto es para leer codigo bar; campos separados por "@"
                    etCliCodBarra.setText(scanResult.getContents());
                    String licodbar = etCliCodBarra.getText().toString().trim();
                    // The scan is split on "@" into area, first name, last name, estado and DNI,
                    // and each part is used only if an "@" follows it. Example:
                    // "A@JUAN@PEREZ@M@12345678@X" sets the name to "JUAN PEREZ" and the DNI to
                    // "12345678", each only if that field is still empty.
                    int indlicb = licodbar.indexOf("@");
                    if(indlicb > -1){
                        String cliArea= licodbar.substring(0,indlicb);
                        licodbar = licodbar.substring(indlicb+1);
                        indlicb= licodbar.indexOf("@");
                        if(indlicb > -1){
                            String cliNombre = licodbar.substring(0,indlicb);
                            licodbar = licodbar.substring(indlicb+1);
                            indlicb= licodbar.indexOf("@");
                            if(indlicb > -1){
                                String cliApellido = licodbar.substring(0,indlicb);
                                if(etCliNombre.getText().toString().length() == 0) {
                                    etCliNombre.setText(cliNombre + " " + cliApellido);
                                }
                                licodbar = licodbar.substring(indlicb+1);
                                indlicb= licodbar.indexOf("@");
                                if(indlicb > -1){
                                    String cliEstado= licodbar.substring(0,indlicb);
                                    licodbar = licodbar.substring(indlicb+1);
                                    indlicb= licodbar.indexOf("@");
                                    if(indlicb > -1){
                                        String cliDNI= licodbar.substring(0,indlicb);
                                        if (etCliDNI.getText().toString().length() == 0) {
                                            etCliDNI.setText(cliDNI);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // No content, for example a cancelled scan, writes "0" to the barcode field.
                    etCliCodBarra.setText("0");
                }
            }
        } else
        {
            // A gallery pick loads the full-size image and keeps its Uri in filePath for the
            // multipart upload; a load failure only prints the stack trace and leaves bitmap and
            // the view unchanged.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

                filePath = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    //establecer bitmap en imageview
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (data != null && data.getExtras() != null){
                bitmap =(Bitmap) data.getExtras().get("data");
                imageView.setImageBitmap(bitmap);
            }
        }

    }//onActivityResult

    @Override
    public void onClick(View v) {
        if(v == btnBuscar){
            sModoCaptura = "tomar";
            showFileChooser(sModoCaptura);
        }
        if(v == btnCarpeta){
            sModoCaptura = "carpeta";
            showFileChooser(sModoCaptura);
        }
        if(v == btnSubir){
            // A camera capture is sent as Base64 by uploadImage; every other mode goes through
            // uploadMultipart, which needs a gallery file.
            if(sModoCaptura == "tomar"){
                uploadImage();
            }else{
                uploadMultipart();
            }
        }
        if(v == btnCodBar){
            sModoCaptura = "codigodebarra";
            // The scan result comes back to onActivityResult, which sees the "codigodebarra" mode
            // set just above.
            new IntentIntegrator(this).initiateScan();
        }
        if(v == btnGoogle){
            sModoCaptura = "googlemaps";
            // Opens a maps search for the address text, URL-encoded, in whatever app handles the
            // link.
            String url="https://google.co.in/maps?q="+Uri.encode(etCliDomicilio.getText().toString().trim());
            Uri uri= Uri.parse(url);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }//onclick

/*
 * This method is fetching the absolute path of the image file
 * */
    public String getPath(Uri uri) {
        // Column 0 of the picked Uri's row is taken as a document id, and only the part after the
        // last colon is kept, for example "image:42" becomes "42". That id is then looked up among
        // external MediaStore images to read the DATA column as the file path. Both queries are
        // expected to return a row.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();

        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Downloads a photo from its URL off the main thread and shows it in the given view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used; any failure to open or decode is logged and gives a null
         * bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap imagen = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                imagen = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return imagen;
        }

        /**
         * Runs on the main thread. A null result clears the view and leaves bitmap unchanged;
         * otherwise bitmap becomes the downloaded photo, so a following uploadImage sends it.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            Drawable drawable = bmImage.getDrawable();
            if (drawable != null) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
        }
    }

}//end
