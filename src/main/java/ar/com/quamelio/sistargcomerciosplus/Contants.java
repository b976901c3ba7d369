/*
 * Backend web service endpoints kept as static strings; ClienteActivity uses UPLOADCLI_URL as its
 * multipart upload target, and the three image entries share one endpoint.
 */
package ar.com.quamelio.sistargcomerciosplus;

public class Contants {

    public static final String UPLOADPROD_URL = "https://backend.example/webservices/uploadprod.php";
    public static final String IMAGESPROD_URL = "https://backend.example/webservices/getImages.php";

    public static final String UPLOADCLI_URL = "https://backend.example/webservices/uploadcli.php";
    public static final String IMAGESCLI_URL= "https://backend.example/webservices/getImages.php";

    public static final String UPLOAD_URL = "https://backend.example/webservices/uploaddoc.php";
    public static final String IMAGES_URL= "https://backend.example/webservices/getImages.php";

}
