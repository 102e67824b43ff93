// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms:play-services-location),
// which needs Google Play services on the phone. It hands on to android.location.LocationManager (the GPS
// provider for high accuracy, the network provider otherwise): on this host Robolectric's LocationManager
// delivers what a test gives it with shadowOf(locationManager).simulateLocation(...). The tasks are the real
// ones (play-services-tasks).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    // As with the real client, a callback is one registration whichever client instance made it.
    private static final Map<LocationCallback, LocationListener> OUVINTES = Collections.synchronizedMap(new IdentityHashMap<>());

    private final Context context;

    FusedLocationProviderClient(Context context) { this.context = context.getApplicationContext(); }

    private LocationManager gestor() { return context.getSystemService(LocationManager.class); }

    private static String fornecedor(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
            : priority == Priority.PRIORITY_PASSIVE ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener ouvinte = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        OUVINTES.put(callback, ouvinte);
        gestor().requestLocationUpdates(fornecedor(request.getPriority()), request.getMinUpdateIntervalMillis(),
            request.getMinUpdateDistanceMeters(), ouvinte, looper == null ? Looper.getMainLooper() : looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener ouvinte = OUVINTES.remove(callback);
        if (ouvinte != null) gestor().removeUpdates(ouvinte);
        return Tasks.forResult(null);
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> fonte = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
        CancellationSignal sinal = new CancellationSignal();
        if (token != null) token.onCanceledRequested(sinal::cancel);
        gestor().getCurrentLocation(fornecedor(priority), sinal, context.getMainExecutor(), fonte::trySetResult);
        return fonte.getTask();
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(gestor().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
