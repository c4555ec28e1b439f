/*
 * Background task that posts form parameters to the first given URL and reports the outcome to
 * AdTracker on the UI thread. doInBackground passes the execute arguments to postForm. postForm
 * returns null when inputs are missing; otherwise it returns a PostResult carrying either the HTTP
 * status or a failed mark. onPostExecute reports failure with the stored failure URLs when the
 * status isn't 200 and reports success otherwise. A null result reports nothing.
 */
package jp.co.jalnelin.core.tracking.net;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AdPostTask extends AsyncTask {
  public List failureUrls;
  public List formParams;

  public AdPostTask(List failureUrls, List formParams) {
    this.failureUrls = null;
    this.formParams = formParams;
    // With no failure list, an empty one is used; formParams is kept in both cases.
    if (failureUrls == null) {
      this.failureUrls = new ArrayList();
    } else {
      this.failureUrls = failureUrls;
    }
  }

  private PostResult postForm(String[] urls) {
    PostResult result;
    // A missing URL list, a missing failure list or empty form parameters gives null, which
    // onPostExecute treats as nothing to report.
    if ((urls == null) || (urls.length == 0) || (this.failureUrls == null) || (this.formParams == null) || (this.formParams.size() == 0)) {
      result = null;
    } else {
      result = new PostResult(this);
      // Only urls[0] is posted to; any further URLs are ignored.
      HttpPost post = new HttpPost(urls[0]);
      HttpClient client = new DefaultHttpClient();
      try {
          post.setEntity(new UrlEncodedFormEntity(this.formParams, "UTF-8"));
          HttpParams httpParams = client.getParams();
          HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
          client.getParams().setParameter("http.useragent", "ADMAGESMPHSDK/Android/v2.15.4g/CZ/{0}/{1}/{2}/GL");
          result.statusCode = client.execute(post).getStatusLine().getStatusCode();
          if (200 != result.statusCode)
        	  return result;
          return result;
      }
      catch (Exception e){
          result.setFailed();
      }
      finally{
    	  // Runs on every path, including the returns inside try, so each client's connection
    	  // manager is shut down.
    	  client.getConnectionManager().shutdown();
      }
    }
    return result;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return postForm((String[])params);
  }

  protected final void onCancelled()
  {
    super.onCancelled();
  }

  protected final void onPostExecute(Object o)
  {
    PostResult result = (PostResult)o;
    if (result != null) {
      if (200 != result.getStatusCode())
        AdTracker.reportFailure(this.failureUrls);
      else
        AdTracker.reportSuccess();
    }
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
