package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base class for response parsers. Subclasses override parse to write into the content provider,
 * or parseToObject to build a model.
 */
public abstract class JsonHandler {

    /**
     * The tag is the runtime subclass's canonical name, so log lines show which handler produced
     * them.
     */
    protected final String TAG = getClass().getCanonicalName();
    private final String mAuthority;
    private ModelResult mResult;

    /**
     * A handler built this way has a null authority, so it is meant only for parseAndGet.
     */
    public JsonHandler() {
        mAuthority = null;
    }

    public JsonHandler(String authority) {
        mAuthority = authority;
    }

    /**
     * Parses and applies (stores) the information received in the JSON.
     *
     * @throws RemoteExecutor.PWLJsonException
     */
    public void parseAndApply(String json, ContentResolver resolver) throws RemoteExecutor.PWLJsonException {
        // Parsing finishes before applyBatch runs, so a parse error leaves the provider unchanged.
        try {
            ArrayList<ContentProviderOperation> batch = parse(json, resolver);
            // A null batch means the subclass does not write anything, and then nothing is
            // applied.
            if (batch != null) {
                // The batch is applied in its given order, so each delete runs before the inserts
                // that follow it.
                resolver.applyBatch(mAuthority, batch);
            }
        } catch (JSONException e) {
            throw new RemoteExecutor.PWLJsonException("Problem parsing JSON response", e);
        } catch (IOException e) {
            throw new RemoteExecutor.PWLJsonException("Problem reading response", e);
        } catch (RemoteException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    /**
     * Parses the information received in the JSON and stores it in a response object.
     *
     * @throws RemoteExecutor.PWLJsonException
     */
    public void parseAndGet(String json) throws RemoteExecutor.PWLJsonException {
        try {
            // The result is kept for getResult. It stays null until a parse succeeds, or when the
            // subclass does not override parseToObject.
            mResult = parseToObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RemoteExecutor.PWLJsonException("Problem parsing JSON response", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RemoteExecutor.PWLJsonException("Problem reading response", e);
        }
    }

    /**
     * Returns a list of operations that apply the JSON content to the content provider.
     *
     * @return A list of ContentProviderOperations that apply all JSON to the local database.
     * @throws JSONException
     * @throws IOException
     */
    protected ArrayList<ContentProviderOperation> parse(String json, ContentResolver resolver)
            throws JSONException, IOException {
        // Returns null by default, and parseAndApply then skips applyBatch.
        return null;
    }

    /**
     * Returns an object that contains the information wanted to be retrieved from the JSON.
     *
     * @throws JSONException
     * @throws IOException
     */
    protected ModelResult parseToObject(String json) throws JSONException, IOException {
        return null;
    }

    public ModelResult getResult() {
        return mResult;
    }

    protected interface JsonResponse {
        public String RESULT_CODE = "result_code";
        public String RESULT = "result";
    }
}
