/*
 * Declares two annotated calls that each take a string and a string map. postProto also takes a
 * third argument and carries protobuf Accept and Content-Type header strings, while getProto
 * carries no header annotation.
 */
package app.network.api;

import com.snap.adkit.internal.FA;
import com.snap.adkit.internal.JA;
import com.snap.adkit.internal.XD;
import com.snap.adkit.internal.tE;
import com.snap.adkit.internal.uE;
import com.snap.adkit.internal.vE;
import com.snap.adkit.internal.vr;
import com.snap.adkit.internal.wE;
import com.snap.adkit.internal.xE;
import com.snap.adkit.internal.zE;

import java.util.Map;

public interface ProtoApi {
    @wE({"Accept: application/x-protobuf", "Content-Type: application/x-protobuf"})
    @xE
    vr<XD<JA>> postProto(@zE String str, @vE Map<String, String> map, @tE FA fa);

    @uE
    vr<XD<JA>> getProto(@zE String str, @vE Map<String, String> map);
}
