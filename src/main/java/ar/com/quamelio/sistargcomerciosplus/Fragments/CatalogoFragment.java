/*
 * Lets the user pick a product image from the camera or the gallery and post it as one form
 * request with name, category, code and price. onCreateView binds the views and takes the layout's
 * own picture as the first bitmap. onClick starts the camera or gallery activity, and
 * onActivityResult replaces bitmap and the preview with what comes back. uploadImage reads bitmap
 * and the text fields only when Volley builds the request body, so the image current at send time
 * is the one posted, and the reply or error appears as a toast.
 */
package ar.com.quamelio.sistargcomerciosplus.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class CatalogoFragment extends Fragment implements View.OnClickListener {
    private View view;

    private Button btnBuscar;
    private Button btnCarpeta;
    private Button btnSubir;
    private Button btnRegresar;

   private EditText editTextName;
   private EditText editTextCategoria;
   private EditText editTextCodigo;
   private EditText editTextPrecio;
   private ImageView imageView;


    /**
     * Image to upload; each camera or gallery result replaces it.
     */
    private Bitmap bitmap;
    /**
     * Request code for the gallery chooser; the camera uses 0, and onActivityResult matches only
     * this code explicitly.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    private final String UPLOAD_URL = "https://portal.example/webservices/upload.php";

    /**
     * Read once when the fragment object is created and may be null before the device has a token;
     * getParams sends an empty string in that case.
     */
    private final String vToken = FirebaseInstanceId.getInstance().getToken();


    private final String KEY_IMAGEN = "foto";
    private final String KEY_NOMBRE = "nombre";
    private final String KEY_CODIGO = "codigo";
    private final String KEY_CATEGORIA = "categoria";
    private final String KEY_TOKEN = "token";
    private final String KEY_PRECIO = "precio";

    public CatalogoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_catalogo, container, false);

        btnBuscar = view.findViewById(R.id.btncBuscar);
        btnCarpeta = view.findViewById(R.id.btncCarpeta);
        btnSubir = view.findViewById(R.id.btncSubir);
        btnRegresar = view.findViewById(R.id.btncRegresar);

        editTextName = view.findViewById(R.id.editcText);
        editTextCategoria = view.findViewById(R.id.editcCategoria);
        editTextCodigo = view.findViewById(R.id.editcCodigo);
        editTextPrecio = view.findViewById(R.id.editcPrecio);
        imageView = view.findViewById(R.id.imageViewc);
        // The cast needs the layout's image to be a BitmapDrawable; it gives an upload without any
        // pick a bitmap to compress.
        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        btnBuscar.setOnClickListener(this);
        btnCarpeta.setOnClickListener(this);
        btnSubir.setOnClickListener(this);
        btnRegresar.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View view) {
        // With no output URI, the camera returns only a small bitmap in the "data" extra.
        if (view.getId() == R.id.btncBuscar) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
        }
        if (view.getId() == R.id.btncCarpeta) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Imagen"), PICK_IMAGE_REQUEST);
        }
        if (view.getId() == R.id.btncSubir) {
            uploadImage();
        }
        if (view.getId() ==  R.id.btncRegresar) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery branch needs request code 1, RESULT_OK and a content URI, then loads the
        // full-size image; on IOException the previous bitmap stays.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (data != null && data.getExtras() != null) {
            // Taken for any other request or result code whose intent carries extras, such as the
            // camera's, which holds its bitmap under "data".
            bitmap = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(bitmap);
        }
    }

    private void uploadImage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the body, so the text fields and bitmap are read at
            // send time, not at click time.
            @Override
            protected Map<String, String> getParams() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss lowest; Base64 then makes every 3 bytes 4
                // characters, so 300 KB of JPEG becomes about 400 KB of text plus line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                Map<String, String> params = new Hashtable<String, String>();
                params.put(KEY_IMAGEN, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                params.put(KEY_NOMBRE, editTextName.getText().toString().trim());
                params.put(KEY_CODIGO, editTextCodigo.getText().toString().trim());
                params.put(KEY_CATEGORIA, editTextCategoria.getText().toString().trim());
                params.put(KEY_PRECIO, editTextPrecio.getText().toString().trim());
                // Hashtable throws NullPointerException on null values, so a missing token goes as
                // empty; the text field values come from toString and are not null.
                params.put(KEY_TOKEN, vToken == null ? "" : vToken);
                return params;
            }
        };
        // A new queue is made for each upload; Volley sends off the main thread and delivers the
        // listeners above back on it.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }
}
