package it.datamove.differenziatisdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import it.datamove.obsatix.AppDriver;

/**
 * A callback that records every call it gets ("success", "failure", "notModified"), its values,
 * and whether each came on the main thread. await() waits for the answer and checks it came once.
 */
public class Recorder<T> extends RunnableResponse<T> {

    public final List<String> calls = new ArrayList<>();
    public T data;
    public int code;
    public String message;
    private boolean offMain;

    @Override
    public void success(T data) {
        record("success");
        this.data = data;
    }

    @Override
    public void failure(int statusCode, String message) {
        record("failure");
        this.code = statusCode;
        this.message = message;
    }

    @Override
    public void notModified() {
        record("notModified");
    }

    private void record(String call) {
        calls.add(call);
        offMain |= Looper.myLooper() != Looper.getMainLooper();
    }

    /** Waits for the answer, lets anything posted after it run, then checks it was one call on the main thread. */
    public Recorder<T> await() {
        AppDriver.waitFor("the answer", () -> !calls.isEmpty());
        long end = System.currentTimeMillis() + 300;
        AppDriver.waitFor("a second answer", () -> calls.size() > 1 || System.currentTimeMillis() > end);
        assertEquals("callbacks", 1, calls.size());
        assertTrue("the callback ran off the main thread", !offMain);
        return this;
    }

    /** The one call received, e.g. "success". */
    public String call() {
        return calls.get(0);
    }
}
