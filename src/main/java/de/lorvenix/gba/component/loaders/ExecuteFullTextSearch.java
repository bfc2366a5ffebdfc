/*
 * Runs a prefix search on titles for one component and returns the ids of up to 100 hits. The
 * first event argument is the term. The app id and the component ref form the index path on the
 * search server. The JSON reply is walked as hits.hits[]._id.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.FullTextSearchResult;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ExecuteFullTextSearch extends AbstractComponentLoader<FullTextSearchResult> {

    public ExecuteFullTextSearch() {
        super(FullTextSearchResult.class);
    }

    @Override
    protected FullTextSearchResult loadComponent(LoadComponentEvent event) throws Exception {
        String term = event.args.get(0).toString();
        // With the trailing asterisk the query matches words that start with the term: "caf"
        // becomes q=caf*, and URLEncoder leaves the asterisk as it is.
        term = term + "*";
        String baseUrl = application.getServerSearchUrl() + application.getAppId().toLowerCase() + "/" + event.componentRef + "/_search?q="+URLEncoder.encode(term, "UTF-8")+"&default_operator=AND&fields=title&size=100";
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Request request = new Request.Builder()
                .url(baseUrl)
                .build();

        // The body is parsed whatever the status. A reply without hits throws below, and the
        // registry turns that exception into a wrapper event.
        Response response = client.newCall(request).execute();

        Map<String, Object> body = new Gson().fromJson(response.body().string(), Map.class);
        Map<String, Object> hits = (Map<String, Object>) body.get("hits");
        List<Map<String, Object>> hitList = (List<Map<String, Object>>) hits.get("hits");
        FullTextSearchResult result = new FullTextSearchResult();
        result.componentId = event.componentRef;
        result.query = term;
        for(Map<String, Object> hit: hitList) {
            String hitId = (String) hit.get("_id");
            result.hitIds.add(hitId);
        }
        return result;
    }
}
