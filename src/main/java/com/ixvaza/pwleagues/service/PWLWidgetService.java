/*
 * Refreshes the widget's data each time the service is started: it builds a RemoteExecutor over an
 * HTTP client and the content resolver, reads the current matchday for a fixed competition tag
 * from CompetitionInfo, then downloads that matchday's matches and the competition's news, passing
 * each response to its own JSON handler.
 */
package com.ixvaza.pwleagues.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.json.GetGoalsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetNewsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;

import org.apache.http.client.HttpClient;

/**
 * {@link IntentService} subclass that fetches the widget data (matches and
 * news of the current matchday) on a separate handler thread.
 */
public class PWLWidgetService extends IntentService {

    private static final String TAG = PWLWidgetService.class
            .getCanonicalName();

    /**
     * Creates the IntentService with its worker thread name.
     */
    public PWLWidgetService() {
        super("PWLWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ContentResolver resolver = getContentResolver();
        HttpClient httpClient = PWLHttpHelper.getHttpClient(this);
        RemoteExecutor mRemoteExecutor = new RemoteExecutor(httpClient, resolver);
        PWLUrlHelper pwlUrls = new PWLUrlHelper(this);
        PWLUriHelper pwlUris = new PWLUriHelper();
        // The tag is the literal given here, so the widget always fetches that one competition.
        CompetitionInfo competitionInfo = new CompetitionInfo(this, "23");
        // If no matchday has been stored, getCurrentMatchday returns 0 and the request is built
        // for matchday "0".
        String matchday = String.valueOf(competitionInfo.getCurrentMatchday());
        String competition = competitionInfo.getCompetitionTag();
        // Both requests share one try, so a PWLJsonException from the matches call skips the news
        // call; the error is only logged and the intent finishes.
        try {
            GetGoalsRemoteJsonHandler getGoalsRemoteJsonHandler = new GetGoalsRemoteJsonHandler(
                    this, pwlUris, competition, matchday);
            mRemoteExecutor
                    .executeGet(
                            pwlUrls.buildMatchs(competition,
                                    matchday),
                            getGoalsRemoteJsonHandler, false);
            GetNewsRemoteJsonHandler getNewsRemoteJsonHandler = new GetNewsRemoteJsonHandler(this, pwlUris, competition);
            mRemoteExecutor.executeGet(pwlUrls.buildNews(competition),
                    getNewsRemoteJsonHandler, false);
        } catch (RemoteExecutor.PWLJsonException e) {
            Log.e(TAG, "WidgetSyncRunnable Error getting remote widget data");
            e.printStackTrace();
        }
    }
}
