/*
 * Drives EventPayload with no app or collector. Its toString gives either an HTTP status line or a
 * path, depending on the constructor. build turns what setSize, setCache and setValues hold into a
 * StatusResult. The companion's appendJson writes the text that Collector computes the sign over.
 */
package com.summer.mahjong.pair.up;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;

import app.model.StatusResult;
import app.tracking.payload.EventPayload;
import app.tracking.payload.NoValue;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import okhttp3.Protocol;

/** Job 12 and the sign text: EventPayload's status line, path, build() and appendJson. */
public class EventPayloadTest {

    @Test
    public void statusLineNamesHttp10OrElseHttp11() {
        assertEquals("HTTP/1.0 200 OK", new EventPayload(Protocol.HTTP_1_0, 200, "OK").toString());
        // Any protocol other than HTTP/1.0, here HTTP_2, is expected to print as HTTP/1.1.
        assertEquals("HTTP/1.1 404 Not Found", new EventPayload(Protocol.HTTP_2, 404, "Not Found").toString());
    }

    @Test
    public void pathTextWalksListsNamesAndValues() {
        EventPayload path = new EventPayload(0);
        Object list = BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE)).getDescriptor();
        Object pair = BuiltinSerializersKt.PairSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE),
                BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE)).getDescriptor();
        // Read with cache, the expected text maps list with 2 to [2], pair with 1 to .second and k
        // to ['k']. The NoValue entry and the list with -1 add nothing.
        path.setValues(new Object[]{list, pair, "k", NoValue.VALUE, list, pair});
        path.setCache(new int[]{2, 1, 0, 0, -1, -1});
        path.setSize(5);
        assertEquals("$[2].second['k']", path.toString());
    }

    @Test
    public void buildMakesStatusResult() {
        EventPayload payload = new EventPayload(1);
        payload.setSize(201);
        payload.setCache(5L);
        payload.setValues("created");
        StatusResult result = payload.build();
        assertEquals(201, result.code);
        assertEquals(5L, result.time);
        assertEquals("created", result.message);
    }

    @Test
    public void signTextSortsTopLevelKeysAndKeepsNestedOrder() {
        StringBuilder text = new StringBuilder();
        EventPayload.Companion.appendJson(text, null,
                JsonParser.parseString("{\"b\":\"2\",\"a\":\"1\",\"m\":{\"y\":\"3\",\"x\":[4,null,{\"k\":true}]},\"n\":null}"), 0);
        // Top-level keys come out sorted (a, b, m, n), while the nested object keeps y before x.
        // Strings lose their quotes, null prints as null, and entries are joined with no
        // separator.
        assertEquals("a=1b=2m={y=3x=[4,null,{k=true}]}n=null", text.toString());
    }
}
