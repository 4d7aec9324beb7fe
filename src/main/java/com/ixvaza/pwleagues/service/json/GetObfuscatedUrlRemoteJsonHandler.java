/*
 * Reads the required "url" string of a JSON object into the returned model; a missing key or
 * invalid JSON throws JSONException.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.ObfuscatedUrl;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetObfuscatedUrlRemoteJsonHandler extends JsonHandler {
    
    @Override
    public ModelResult parseToObject(String json) throws JSONException, IOException {
        
        ObfuscatedUrl obfuscatedUrl = new ObfuscatedUrl();
        
        // Initialize the parser
        JSONObject jResult = new JSONObject(json);
        obfuscatedUrl.obfuscatedUrl = jResult.getString("url");
                
        // Return the parsed object
        return obfuscatedUrl;
    }
}
