/*
 * Gson model for the upload reply, mapped by the field names url and message because no
 * annotations rename them.
 */
package calrilor.com.app.api;

public class UploadResponse {

    private String url;
    private String message;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
