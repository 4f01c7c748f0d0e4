/*
 * Tests LoopJRequestDGHandler mostly by calling onStart, onSuccess and onFailure directly with
 * hand-built bodies, and once through a real request to a local HTTP server. The recording
 * activity and fragment keep whatever reaches their handleServerResponse overloads. That shows
 * which overload the body was parsed for, and whether IS_REQUEST_IN_PROCESS had been cleared by
 * then. setUp gives each test a fresh activity and ProgressDialog. The boolean constructor
 * argument decides whether the dialog closes on success; the failure test shows it closes on
 * failure either way.
 */
package Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import fragments.ParentDGFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherStandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoopJRequestDGHandlerTest {

    /** Keeps what the handler hands over, and whether the request flag was still set then. */
    public static class RecordingDGActivity extends ParentDGActivity {
        /**
         * Package-visible so the tests can read them directly; response stays null until some hook
         * runs.
         */
        int type;
        Object response;
        boolean wasInProcess;

        @Override
        public void handleServerResponse(int REQUEST_TYPE, JSONObject jsonObject) {
            type = REQUEST_TYPE;
            response = jsonObject;
            // Captured at the moment of the call, so this reads false only if the handler clears
            // the flag before calling the hook.
            wasInProcess = IS_REQUEST_IN_PROCESS;
        }

        @Override
        public void handleServerResponse(int REQUEST_TYPE, JSONArray jsonArray) {
            type = REQUEST_TYPE;
            response = jsonArray;
            wasInProcess = IS_REQUEST_IN_PROCESS;
        }

        @Override
        public void handleServerResponse(int REQUEST_TYPE, String sResponse) {
            type = REQUEST_TYPE;
            response = sResponse;
            wasInProcess = IS_REQUEST_IN_PROCESS;
        }
    }

    /**
     * Overrides only the JSONObject hook, the only form its test sends.
     */
    public static class RecordingDGFragment extends ParentDGFragment {
        Object response;

        @Override
        public void handleServerResponse(int REQUEST_TYPE, JSONObject object) {
            response = object;
        }
    }

    RecordingDGActivity activity;
    ProgressDialog progressDialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RecordingDGActivity.class).setup().get();
        progressDialog = new ProgressDialog(activity);
    }

    private static byte[] body(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void objectGoesToTheObjectHookAfterTheFlagIsCleared() {
        LoopJRequestDGHandler handler = new LoopJRequestDGHandler(activity, 5, null, activity, "Wait", true, progressDialog);
        // The constructor itself sets the flag on the activity, before onStart is ever called.
        assertTrue(activity.IS_REQUEST_IN_PROCESS);
        handler.onStart();
        assertTrue(progressDialog.isShowing());

        // Headers are passed as null and the body as raw UTF-8 bytes.
        handler.onSuccess(200, null, body("{\"DailyForecasts\":[]}"));

        assertEquals(5, activity.type);
        assertTrue(activity.response instanceof JSONObject);
        // False here proves the flag was cleared before the hook ran.
        assertFalse(activity.wasInProcess);
        assertFalse(progressDialog.isShowing());
    }

    @Test
    public void arrayGoesToTheArrayHookAndTheDialogStaysWhenAsked() {
        LoopJRequestDGHandler handler = new LoopJRequestDGHandler(activity, 2, null, activity, "Wait", false, progressDialog);
        handler.onStart();

        handler.onSuccess(200, null, body("[{\"WeatherText\":\"Sunny\"}]"));

        assertEquals(2, activity.type);
        assertEquals(1, ((JSONArray) activity.response).length());
        assertTrue(progressDialog.isShowing());
    }

    @Test
    public void otherBodyGoesToTheStringHook() {
        // "OK" parses neither as an object nor as an array, so it reaches the String hook as plain
        // text.
        new LoopJRequestDGHandler(activity, 7, null, activity, "Wait", true, progressDialog).onSuccess(200, null, body("OK"));

        assertEquals("OK", activity.response);
    }

    @Test
    public void fragmentIsServedInsteadOfTheActivity() {
        RecordingDGFragment fragment = new RecordingDGFragment();
        // When a fragment is given, the flag is set on the fragment rather than the activity, and
        // only the fragment receives the response.
        LoopJRequestDGHandler handler = new LoopJRequestDGHandler(activity, 3, fragment, activity, "Wait", true, progressDialog);
        assertTrue(fragment.IS_REQUEST_IN_PROCESS);
        assertFalse(activity.IS_REQUEST_IN_PROCESS);

        handler.onSuccess(200, null, body("{\"status\":\"success\"}"));

        assertTrue(fragment.response instanceof JSONObject);
        assertFalse(fragment.IS_REQUEST_IN_PROCESS);
        assertNull(activity.response);
    }

    @Test
    public void failureClosesTheDialogClearsTheFlagAndShowsAToast() {
        LoopJRequestDGHandler handler = new LoopJRequestDGHandler(activity, 5, null, activity, "Wait", false, progressDialog);
        handler.onStart();

        // Status 500 with an exception gives the generic string resource; further down, status 0
        // gives the no-Internet text.
        handler.onFailure(500, null, null, new IOException("server error"));

        assertFalse(progressDialog.isShowing());
        assertFalse(activity.IS_REQUEST_IN_PROCESS);
        assertNull(activity.response);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());

        // The five-argument constructor, also used by the server test below.
        new LoopJRequestDGHandler(activity, 5, null, activity, "Wait").onFailure(0, null, null, new IOException("no route"));
        assertEquals("No Internet Available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hourlyForecastComesFromTheStandInAsAnArray() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = WeatherStandInServer.start(0);
        // Points the request base URL at the local server; it is cleared in finally so later tests
        // see no leftover property.
        System.setProperty("weather.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            WebRequestDGHandlerInstance.get("forecasts/v1/hourly/12hour/13551892?apikey=test&metric=true", new RequestParams(),
                    new LoopJRequestDGHandler(activity, 6, null, activity, "Wait"));
            // loopj answers on another thread and posts the result to the main looper.
            for (int i = 0; i < 500 && activity.response == null; i++) {
                // Up to 500 rounds of 20 ms, about 10 s in total. Each round also runs any work
                // posted to the main looper.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(6, activity.type);
            // The local server answers the 12-hour forecast with twelve entries, all delivered to
            // the array hook.
            assertEquals(12, ((JSONArray) activity.response).length());
            assertFalse(activity.IS_REQUEST_IN_PROCESS);
        } finally {
            System.clearProperty("weather.base.url");
            server.stop(0);
        }
    }
}
