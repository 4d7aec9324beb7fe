/*
 * Converts a JSON array of news items into a ContentProvider batch: one delete at the news URI,
 * then one insert per item. Each insert is tagged with the constructor's competition and has its
 * date rewritten by parseTime. Nothing is written here; the batch is only built and returned.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsRemoteJsonHandler extends JsonHandler {

    private interface Keys {


    	public static final String TITLE = "titular";
    	public static final String DATE = "fecha";
    	public static final String URL = "url";
    	public static final String TEXT = "extracto";
        public static final String PHOTO = "foto";        
    }

    private final Context mContext;
    private final PWLUriHelper mUriHelper;
    private String mCompetition;

    public GetNewsRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition) {

        super(uriHelper.getAuthority());
        mContext       = context;
        mCompetition = competition;
        mUriHelper   = uriHelper;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json,
                                                     ContentResolver contentResolver) throws JSONException, IOException {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // Initialize the parser
        JSONArray jResult = new JSONArray(json);
		JSONObject jNew;
        
		// Replace all stored news
		Uri        newsUri = mUriHelper.buildNewsUri();        
        
		// The delete comes before every insert so that the batch, applied in order, replaces
		// stored news. It has no selection, so what it removes depends on how the provider handles
		// that URI.
		ContentProviderOperation.Builder builder =
				ContentProviderOperation.newDelete(newsUri);
		batch.add(builder.build());
		
		// Insert every news item
		int nResult = jResult.length();
		
			
		for (int i=0; i< nResult; i++){
			builder = ContentProviderOperation.newInsert(newsUri);
            // A non-object element throws ClassCastException and a missing field throws
            // JSONException. Either one fails the whole parse, with no partial batch returned.
            jNew = (JSONObject) jResult.get(i);
            
			builder.withValue("competition", mCompetition);
			builder.withValue("new_title", jNew.getString(Keys.TITLE));
			builder.withValue("new_date", parseTime(jNew.getString(Keys.DATE)));
			builder.withValue("new_image", jNew.getString(Keys.PHOTO));
			builder.withValue("news_url", jNew.getString(Keys.URL));
			builder.withValue("news_text", jNew.getString(Keys.TEXT));
			
			batch.add(builder.build());
		}
		
		return batch;
    }
    
    
    /**
     * Reads "YYYY-MM-DDThh:mm" by position. The year ends at the first '-', then month and day are
     * two digits each after one separator, so a four-digit year puts month at indexes 5–6 and day
     * at 8–9. Hour and minute follow 'T' the same way. The output is "dd/MM/yyyy HH:mm", and any
     * exception returns the input unchanged.
     */
    public String parseTime(String parse) {
    	/*
    	 * Formato: yyyy-MM-ddTHH:mm...; si falla se devuelve el texto original
    	 */
    	
    	try {
			int day;
	        int month;
	        int year;
	        int hour;
	        int minute;
	    
	    	int sT = 0;
	    	int sDiv = 0;
	    	int oDiv= 0;
	    	
	    	GregorianCalendar gc = new GregorianCalendar();
	    	
	    	sDiv = parse.indexOf('-');
	    	year = Integer.parseInt(parse.substring(sT, sDiv));
	    	
	    	oDiv = sDiv + 1;
	    	sDiv = sDiv + 3;
	    	month = Integer.parseInt(parse.substring(oDiv, sDiv));
	    	
	    	oDiv = sDiv + 1;
	    	sDiv = sDiv + 3;
	    	day = Integer.parseInt(parse.substring(oDiv, sDiv));
	    	
	    	sDiv = parse.indexOf('T');
	    	
	    	oDiv = sDiv + 1;
	    	sDiv = sDiv + 3;
	    	hour = Integer.parseInt(parse.substring(oDiv, sDiv));
	    	
	    	oDiv = sDiv + 1;
	    	sDiv = sDiv + 3;
	    	minute = Integer.parseInt(parse.substring(oDiv, sDiv));
	    	
	    	// Calendar months start at zero, hence month - 1. The calendar and the formatter share
	    	// the default time zone, so no zone shift happens.
	    	gc.set(year, month - 1, day, hour, minute);
	    	
	    	SimpleDateFormat jsonTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    	
	    	return jsonTime.format(gc.getTime());
	    	
		} catch (Exception e) {
			return parse;
		}
    	
    }
    
}
