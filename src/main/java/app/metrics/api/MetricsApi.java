/*
 * Declares one annotated call bound to the sdk/metrics path, taking a single argument.
 */
package app.metrics.api;

import com.snap.adkit.internal.FA;
import com.snap.adkit.internal.oE;
import com.snap.adkit.internal.tE;
import com.snap.adkit.internal.vr;
import com.snap.adkit.internal.xE;

public interface MetricsApi {
    @xE("sdk/metrics")
    vr<oE<Void>> postMetrics(@tE FA fa);
}
