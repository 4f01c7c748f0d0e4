package Web;

import app.AppDGController;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Static wrapper around one shared AsyncHttpClient. Headers and timeout live on that client, so
 * each request clears and sets them again before it is sent.
 */
public class WebRequestDGHandlerInstance {

    /**
     * Ends with "/" so getAbsoluteUrl can append a relative path without adding a separator.
     */
    private static final String BASE_URL = "https://dataservice.accuweather.com/";

    /**
     * Public and mutable: setTimeOut reads it on every request, so a change here applies from the
     * next request on. 60 * 1000 = 60000 ms.
     */
    public static int DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * Shared by every caller. A header added here stays on all later requests until clearHeaders
     * runs.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final String FILES_URL_PREFIX = "Files/";

    /**
     * These prefixes end with "/" so they can be passed as folderName to getFilesAbsoluteUrl.
     */
    public static final String PROFILE_IMAGES_URL_PREFIX = "ProfileImages/";
    public static final String RECENT_WORK_IMAGES_URL_PREFIX = "RecentWorkImages/";
    public static final String PACKAGE_IMAGES_URL_PREFIX = "PackageImages/";


    /**
     * Applied on every request because the timeout is client-wide state.
     */
    private static void setTimeOut() {
        client.setTimeout(DEFAULT_TIMEOUT);  //60 sec default timeout
    }

    /**
     * A good practice is to create a static method that handles your get request
     * and initialize the AsyncHttpClient inside it
     *
     * @param url             desired URL with API end point, relative to the base URL
     * @param params          (optional) parameters you want to add to your request (.json, key=value) will be include in
     *                        URL using || ? || sign
     * @param responseHandler is where you will have to implement Async callbacks like onSuccess and onFailure
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        get(url, params, responseHandler, true);
    }

    /**
     * A good practice is to create a static method that handles your get request
     * and initialize the AsyncHttpClient inside it
     *
     * @param url              desired URL with API end point
     * @param params           (optional) parameters you want to add to your request (.json, key=value) will be include in
     *                         URL using || ? || sign
     * @param responseHandler  is where you will have to implement Async callbacks like onSuccess and onFailure
     * @param shouldUseBaseURL boolean value when set to TRUE will attach complete url with host and port
     *                         in other case it will use path only
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean shouldUseBaseURL) {
        get(url, params, responseHandler, false, shouldUseBaseURL);
    }

    /**
     * The shorter get overloads pass isHeaderRequired = false, so a GET only carries a
     * Content-Type header when this overload is called with true.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isHeaderRequired, boolean shouldUseBaseURL) {
        //Clean header before making a new request
        clearHeaders();
        // add common header like content-type
        if (isHeaderRequired) {
            // Set only after clearHeaders, so a header from an earlier request never carries over.
            addContentTypeHeader("application/x-www-form-urlencoded");
        }

        //Set the timeout for the network
        setTimeOut();

        //Create the get request with the provided param values
        if (shouldUseBaseURL) {
            client.get(getAbsoluteUrl(url), params, responseHandler);
        } else {
            // The url is used as given and must already be absolute.
            client.get(url, params, responseHandler);
        }
    }

    /**
     * cancel all running requests
     */
    public static void cancelAllRequest() {
        // Cancels every request made through the shared client, including ones started by other
        // screens. The true flag lets running requests be interrupted.
        client.cancelAllRequests(true);
    }

    /////////////////////////////////////////////////////////POST WEB HANDLER METHOD STARTS/////////////////////////////////////////////////////////////////////////

    /**
     * A good practice is to create a static method that handles your POST request
     * and initialize the AsyncHttpClient inside it
     *
     * @param url             desired URL with API end point, relative to the base URL
     * @param params          (optional) parameters you want to add to your request
     * @param responseHandler is where you will have to implement Async callbacks like onSuccess and onFailure
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        // Unlike get, the short post overload sends the form Content-Type header by default.
        post(url, params, responseHandler, true);
    }


    /**
     * A good practice is to create a static method that handles your POST request
     * and initialize the AsyncHttpClient inside it
     *
     * @param url              desired URL with API end point, relative to the base URL
     * @param params           (optional) parameters you want to add to your request
     * @param responseHandler  is where you will have to implement Async callbacks like onSuccess and onFailure
     * @param isHeaderRequired set if header require or not
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean isHeaderRequired) {

        //Clean header before making a new request
        clearHeaders();
        // add common header like content-type
        if (isHeaderRequired) {
            addContentTypeHeader("application/x-www-form-urlencoded");
        }

        //Set the timeout for the network
        setTimeOut();

        AppDGController.getDataDGSavingPrefs();
        AppDGController.getInstance().getApplicationContext();
        // A null params is replaced with an empty RequestParams, so the client always gets a
        // params object for the body.
        if (params == null) {
            params = new RequestParams();
        }

        // POST always goes through the base URL. There is no absolute-URL variant.
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /////////////////////////////////////////////////////////POST WEB HANDLER METHOD ENDS/////////////////////////////////////////////////////////////////////////


    /**
     * Creates complete URl add BASEURL+relative URL
     *
     * @param relativeUrl the relative API url
     * @return return the absolute URL
     */
    private static String getAbsoluteUrl(String relativeUrl) {

        // Plain concatenation. A relativeUrl starting with "/" gives a double slash after the
        // host.
        return System.getProperty("weather.base.url", BASE_URL) + relativeUrl;
    }


    /**
     * Creates complete Files URl for images uploaded on server
     *
     * @return return the absolute URL for Files images
     */
    public static String getFilesAbsoluteUrl(String folderName, String fileName) {

        // No separators are added. folderName must end with "/", e.g. PROFILE_IMAGES_URL_PREFIX +
        // "a.jpg" gives BASE_URL + "Files/ProfileImages/a.jpg".
        return BASE_URL + FILES_URL_PREFIX + folderName + fileName;
    }

    /**
     * clears all header before making one
     */
    public static void clearHeaders() {

        // Removes every header on the shared client, not only Content-Type.
        client.removeAllHeaders();
    }

    /**
     * Add content type header
     *
     * @param contentType values to set header content type
     */
    public static void addContentTypeHeader(String contentType) {
        client.addHeader("Content-Type", contentType);
    }

}
