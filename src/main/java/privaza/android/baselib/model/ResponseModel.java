package privaza.android.baselib.model;

/**
 * The outcome of a NetworkClient request: the response body as text.
 */
public class ResponseModel {

    /**
     * Also holds error bodies; NetworkClient returns the body whatever the HTTP status.
     */
    private final String response;

    public ResponseModel(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
