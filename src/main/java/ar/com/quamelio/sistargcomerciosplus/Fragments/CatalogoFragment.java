package ar.com.quamelio.sistargcomerciosplus.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.R;

import com.google.firebase.iid.FirebaseInstanceId;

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


    private Bitmap bitmap;
    private final int PICK_IMAGE_REQUEST = 1;
    private final String UPLOAD_URL = "https://portal.example/webservices/upload.php";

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

        btnBuscar = (Button) view.findViewById(R.id.btncBuscar);
        btnCarpeta = (Button) view.findViewById(R.id.btncCarpeta);
        btnSubir = (Button) view.findViewById(R.id.btncSubir);
        btnRegresar = (Button) view.findViewById(R.id.btncRegresar);

        editTextName = (EditText)  view.findViewById(R.id.editcText);
        editTextCategoria = (EditText) view.findViewById(R.id.editcCategoria);
        editTextCodigo = (EditText)  view.findViewById(R.id.editcCodigo);
        editTextPrecio = (EditText)  view.findViewById(R.id.editcPrecio);
        imageView = (ImageView) view.findViewById(R.id.imageViewc);

        btnBuscar.setOnClickListener(this);
        btnCarpeta.setOnClickListener(this);
        btnSubir.setOnClickListener(this);
        btnRegresar.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() ==  R.id.btncRegresar) {
            getFragmentManager().popBackStack();
        }
    }
}
