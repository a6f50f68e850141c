/*
 * Holds the url and the text body that DeviceCodeTask posts to the portal.
 */
package request;

public class DeviceCodeRequest {

    private String url;
    private String body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
