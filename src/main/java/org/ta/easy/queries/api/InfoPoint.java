/*
 * Requests the pickup points near a map point through the same URI as InfoCars. It hands them to
 * the listener sorted by distance, or reports that there are none. The optional onFinally hook
 * runs after the listener whether the answer parsed, failed to parse or never came, so callers can
 * end a loading state in one place.
 */
package org.ta.easy.queries.api;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.ModelPoint;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// The service's pickup points around a point, nearest first; onFinally runs after the listener in every case
public class InfoPoint extends OkAsyncQuery {

    private final OnPointMapListener mListener;
    private final OnFinallyQuery mFinally;

    public InfoPoint(Options options, LatLng target, OnPointMapListener listener, OnFinallyQuery onFinally) {
        mListener = listener;
        mFinally = onFinally;
        getQuery(InfoCars.aroundUri(options, "get_points", target));
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        try {
            JSONArray array = new JSONObject(response).getJSONArray("get_points");
            List<ModelPoint> points = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                points.add(new ModelPoint(array.getJSONObject(i)));
            }
            // Sorts in ascending order so the nearest point comes first, e.g. distances 300, 50,
            // 120 become 50, 120, 300.
            points.sort(Comparator.comparingDouble(ModelPoint::getDistance));
            // An empty but well-formed array goes to onPointsEmpty rather than onError.
            if (points.isEmpty()) mListener.onPointsEmpty();
            else mListener.onPointsFound(points);
        } catch (JSONException e) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
        // Placed outside the try so that the hook also runs after a parse error.
        finish();
    }

    @Override
    protected void onError(IOException e, int code) {
        mListener.onError(ServerFails.HTTP_TIMEOUT);
        finish();
    }

    private void finish() {
        if (mFinally != null) mFinally.onFinish();
    }

    public interface OnPointMapListener {
        void onPointsFound(List<ModelPoint> points);

        void onPointsEmpty();

        void onError(ServerFails error);
    }
}
