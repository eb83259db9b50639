/*
 * Background task that posts an empty form to an info endpoint, decodes the reply as Shift_JIS,
 * and copies a refresh rate and three image values into fields of the owning GameActivity. The
 * network work runs in doInBackground off the UI thread, and onPostExecute then calls the empty
 * onFinished hook, which a subclass can override. Results travel only through the owner's fields,
 * never through the Void result.
 */
package jp.cysara.a.a.ui;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class FetchInfoTask extends AsyncTask<Void, Void, Void>
{
	final GameActivity owner;
	
	FetchInfoTask(GameActivity owner)
	{
		super();
		
		this.owner = owner;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return fetchInfo(params);
	}
	
	@Override
	protected void onPreExecute()
	{}
	
	protected Void fetchInfo(Void... params)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The address is a setting: the system property jp.cysara.infoUrl, else the info server.
		HttpPost httpPost = new HttpPost(System.getProperty("jp.cysara.infoUrl", "http://app-info.example/data/mt_info.txt"));

		// No pairs are added, so the POST body is an empty UTF-8 form.
		List<NameValuePair> nameVals = new ArrayList<NameValuePair>();
		String responseStr = "";
			
		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(nameVals, org.apache.http.protocol.HTTP.UTF_8));
				
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read before the status is stored, so an IOException while reading it
			// leaves infoStatusCode unchanged.
			responseStr = EntityUtils.toString(httpResponse.getEntity(), "Shift_JIS");
			this.owner.infoStatusCode = httpResponse.getStatusLine().getStatusCode();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after success or failure, releasing the client's connections before any
			// parsing.
			httpClient.getConnectionManager().shutdown();
			// Parsing happens only for status 200; any other code leaves the owner's ad fields
			// untouched.
			if (this.owner.infoStatusCode == 200)
			{
				try
				{
					// Reads the refresh rate line and the comma-separated image values
					int pos = responseStr.indexOf("\u5e7f\u544a\u66f4\u65b0\u9891\u7387:")
							+ "\u5e7f\u544a\u66f4\u65b0\u9891\u7387:".length();
					// The rate must sit on the first line, because pos2 is the first newline in
					// the whole reply, not the one after the label.
					int pos2 = responseStr.indexOf("\n");
					this.owner.adRefreshRate = Integer.parseInt(responseStr.substring(pos, pos2));
					int pos3 = responseStr.indexOf("\u56fe\u50cf:") + "\u56fe\u50cf:".length();
					// For an image line "a,b,c," followed by a newline, the three fields become a,
					// b and c; the third value is read only when a comma follows it.
					String resultStr = responseStr.substring(pos3, responseStr.indexOf("\n", pos3));
					int posZz = resultStr.indexOf(",");
					String yyStr = resultStr.substring(0, posZz);
					this.owner.adImageFirst = yyStr;
					int posZz2 = resultStr.indexOf(",", posZz+1);
					String xxStr = resultStr.substring(posZz+1, posZz2);
					this.owner.adImageSecond = xxStr;
					int posZz3 = resultStr.indexOf(",", posZz2+1);
					String amountStr = resultStr.substring(posZz2+1, posZz3);
					this.owner.adImageThird = amountStr;
				}
				catch (Exception e)
				{
					// Any parse error, such as a missing label or a non-numeric rate, is printed,
					// and fields assigned before the error keep their new values.
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		onFinished(result);
	}
	
	protected void onFinished(Void result)
	{}
}
