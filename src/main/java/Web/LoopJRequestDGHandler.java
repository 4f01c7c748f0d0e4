package Web;

import android.app.ProgressDialog;
import android.content.Context;

import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fragments.ParentDGFragment;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response handler for every request sent through WebRequestDGHandlerInstance. It shows the
 * progress dialog, keeps IS_REQUEST_IN_PROCESS of the fragment (or, with no fragment, of the
 * activity) set while the request runs, and hands the parsed body to that fragment's or
 * activity's handleServerResponse as a JSONObject, a JSONArray or, for any other body, a String.
 */
public class LoopJRequestDGHandler extends AsyncHttpResponseHandler {

    Context contextDG;
    int REQUEST_TYPE;
    ParentDGFragment parentDGFragment;
    ParentDGActivity parentDGActivity;
    String progressDGMessage;
    boolean shouldDismissDGProgress;
    ProgressDialog progressDGDialog;

    /**
     * Uses a progress dialog of its own and dismisses it when the request is done.
     */
    public LoopJRequestDGHandler(Context context, int REQUEST_TYPE, ParentDGFragment parentDGFragment,
                                 ParentDGActivity parentDGActivity, String progressDGMessage) {
        this(context, REQUEST_TYPE, parentDGFragment, parentDGActivity, progressDGMessage, true, new ProgressDialog(context));
    }

    /**
     * With shouldDismissDGProgress false the dialog stays up after a successful response, for a
     * caller that chains another request on the same dialog. A failure always dismisses it.
     */
    public LoopJRequestDGHandler(Context context, int REQUEST_TYPE, ParentDGFragment parentDGFragment,
                                 ParentDGActivity parentDGActivity, String progressDGMessage,
                                 boolean shouldDismissDGProgress, ProgressDialog progressDGDialog) {
        this.contextDG = context;
        this.REQUEST_TYPE = REQUEST_TYPE;
        this.parentDGFragment = parentDGFragment;
        this.parentDGActivity = parentDGActivity;
        this.progressDGMessage = progressDGMessage;
        this.shouldDismissDGProgress = shouldDismissDGProgress;
        this.progressDGDialog = progressDGDialog;
        // Set here rather than in onStart, which arrives later, so a second tap in between is
        // skipped by the caller's check too.
        setRequestDGInProcess(true);
    }

    private void setRequestDGInProcess(boolean isInProcess) {
        if (parentDGFragment != null)
            parentDGFragment.IS_REQUEST_IN_PROCESS = isInProcess;
        else
            parentDGActivity.IS_REQUEST_IN_PROCESS = isInProcess;
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDGDialog.setMessage(progressDGMessage);
        if (!progressDGDialog.isShowing())
            progressDGDialog.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Cleared before dispatching: a handler may send the next request at once, and callers
        // skip requests while the flag is set.
        setRequestDGInProcess(false);
        String sResponse = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
        Object response;
        try {
            response = new JSONTokener(sResponse).nextValue();
        } catch (Exception e) {
            response = sResponse;
        }

        if (response instanceof JSONObject) {
            if (parentDGFragment != null)
                parentDGFragment.handleServerResponse(REQUEST_TYPE, (JSONObject) response);
            else
                parentDGActivity.handleServerResponse(REQUEST_TYPE, (JSONObject) response);
        } else if (response instanceof JSONArray) {
            if (parentDGFragment != null)
                parentDGFragment.handleServerResponse(REQUEST_TYPE, (JSONArray) response);
            else
                parentDGActivity.handleServerResponse(REQUEST_TYPE, (JSONArray) response);
        } else {
            if (parentDGFragment != null)
                parentDGFragment.handleServerResponse(REQUEST_TYPE, sResponse);
            else
                parentDGActivity.handleServerResponse(REQUEST_TYPE, sResponse);
        }

        if (shouldDismissDGProgress && progressDGDialog.isShowing())
            progressDGDialog.dismiss();
    }

    /**
     * Status 0 means no answer came at all (no connection, host not found, timeout).
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        setRequestDGInProcess(false);
        if (progressDGDialog.isShowing())
            progressDGDialog.dismiss();

        if (statusCode == 0)
            parentDGActivity.showNoDGInternetToast();
        else
            parentDGActivity.showSomeDGThingWrongToast();
    }
}
