/*
 * Stand-in for net.gotev:uploadservice, of which no version is served here: just the members that
 * ClienteActivity calls. startUpload sends the files and parameters as one multipart/form-data POST
 * on a thread of its own, tries again up to the retries set, and tells the delegate on the main thread.
 */
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploadRequest {

    private final String uploadId;
    private final String url;
    private final List<String[]> parametros = new ArrayList<>();
    private final List<String[]> archivos = new ArrayList<>();
    private final Handler principal = new Handler(Looper.getMainLooper());
    private int reintentos;
    private UploadStatusDelegate delegado;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.uploadId = uploadId;
        this.url = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) {
        archivos.add(new String[]{parameterName, path});
        return this;
    }

    public MultipartUploadRequest addParameter(String paramName, String paramValue) {
        parametros.add(new String[]{paramName, paramValue});
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        reintentos = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        delegado = delegate;
        return this;
    }

    public String startUpload() {
        new Thread(this::subir, "upload-" + uploadId).start();
        return uploadId;
    }

    private void subir() {
        Exception causa = null;
        for (int intento = 0; intento <= reintentos; intento++) {
            try {
                ServerResponse respuesta = enviar();
                principal.post(() -> delegado.onCompleted(new UploadInfo(100), respuesta));
                return;
            } catch (Exception e) {
                causa = e;
            }
        }
        Exception error = causa;
        principal.post(() -> delegado.onError(new UploadInfo(0), error));
    }

    private ServerResponse enviar() throws IOException {
        String limite = "----uploadservice" + uploadId;
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        for (String[] parametro : parametros) {
            escribir(cuerpo, "--" + limite + "\r\nContent-Disposition: form-data; name=\"" + parametro[0]
                    + "\"\r\n\r\n" + parametro[1] + "\r\n");
        }
        for (String[] archivo : archivos) {
            File file = new File(archivo[1]);
            String tipo = URLConnection.guessContentTypeFromName(file.getName());
            escribir(cuerpo, "--" + limite + "\r\nContent-Disposition: form-data; name=\"" + archivo[0]
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (tipo == null ? "application/octet-stream" : tipo) + "\r\n\r\n");
            cuerpo.write(Files.readAllBytes(file.toPath()));
            escribir(cuerpo, "\r\n");
        }
        escribir(cuerpo, "--" + limite + "--\r\n");
        byte[] datos = cuerpo.toByteArray();

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        conexion.setFixedLengthStreamingMode(datos.length);
        conexion.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
        try (OutputStream salida = conexion.getOutputStream()) {
            for (int enviados = 0; enviados < datos.length; ) {
                int n = Math.min(8192, datos.length - enviados);
                salida.write(datos, enviados, n);
                enviados += n;
                UploadInfo progreso = new UploadInfo((int) (100L * enviados / datos.length));
                principal.post(() -> delegado.onProgress(progreso));
            }
        }
        int codigo = conexion.getResponseCode();
        InputStream entrada = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream();
        byte[] respuesta = entrada == null ? new byte[0] : entrada.readAllBytes();
        conexion.disconnect();
        if (codigo >= 400) {
            throw new IOException("HTTP " + codigo + ": " + new String(respuesta, StandardCharsets.UTF_8));
        }
        return new ServerResponse(codigo, respuesta);
    }

    private static void escribir(ByteArrayOutputStream cuerpo, String texto) {
        cuerpo.writeBytes(texto.getBytes(StandardCharsets.UTF_8));
    }
}
