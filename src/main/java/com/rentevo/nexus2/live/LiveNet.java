/*
 * Runs one HTTPS POST per task off the main thread, choosing URL and body from the request type
 * given as the first execute argument. doInBackground posts through excutePost; for the login type
 * ("none" or null) it splits the pipe-separated reply into login fields stored in RentevoLive, and
 * for friend types it keeps the raw reply. onPostExecute then runs on the main thread, passing
 * friend replies to RentevoLive as JSON or showing a welcome back for the login uid.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network control AsyncTask
 *
 */
public class LiveNet extends AsyncTask<String, String, String>{

	/** friend list url */
	public static final String LIVE_FRIEND_LIST_URL = "https://live-api.example/friends_list/";

	/** join friend url */
	public static final String LIVE_JOIN_FRIEND_URL = "https://live-api.example/join_friend/";

	/** request type that posts to LIVE_FRIEND_LIST_URL */
	public static final String LIVE_NET_FRIEND_LIST = "FRIEND_LIST";

	/** request type that posts to LIVE_JOIN_FRIEND_URL */
	public static final String LIVE_NET_JOIN_FRIEND = "JOIN_FRIEND";

	/** this task's request type; "none" means the login request */
	private String netType;
	
	private Context mContext;
	/**
	 * constructor
	 * @param _context context
	 */
	public LiveNet(Context _context) {
		super();
		mContext = _context;
		netType = "none";
	}

	@Override
	protected String doInBackground(String... strings) {
		System.out.println("+-------------------------------");
		System.out.println("|\tLive Net  ");
		System.out.println("+-------------------------------");
		String resultString        = null;
		String retString           = null;
		String uid   =null;
		String sess  =null;
		String sig   =null;
		String away  =null;
		String session =null;
		// At least one argument is required; it replaces the constructor's "none" here because
		// excutePost picks its URL and body from netType.
		netType = strings[0];
		try {
			resultString = excutePost();
			if(netType==null || netType.equals("none")){
				// With mLiveType 1 the login reply carries five pipe-separated fields, the last
				// being the session, otherwise four; e.g. "u|s|g|a|x" gives k1=1, k2=3, k3=5,
				// k4=7, so uid "u", sess "s", sig "g", away "a", session "x".
				if(RentevoLive.shared().mLiveType==1) {
					// A null reply or one of three characters or fewer leaves the fields null; too
					// few pipes can make indexOf return -1, so substring throws and the catch
					// runs.
					if( resultString !=null && resultString.length() > 3){
						int rlen = resultString.length();
						int k1 = resultString.indexOf("|");
						int k2 = resultString.indexOf("|",k1+1);
						int k3 = resultString.indexOf("|",k2+1);
						int k4 = resultString.indexOf("|",k3+1);
						uid   = resultString.substring(0, k1); 
						sess  = resultString.substring(k1+1, k2); 
						sig   = resultString.substring(k2+1, k3); 
						away  = resultString.substring(k3+1, k4);
						session  = resultString.substring(k4+1, rlen);
					}
				} else {
					if( resultString !=null && resultString.length() > 3){
						int rlen = resultString.length();
						int k1 = resultString.indexOf("|");
						int k2 = resultString.indexOf("|",k1+1);
						int k3 = resultString.indexOf("|",k2+1);
						uid   = resultString.substring(0, k1); 
						sess  = resultString.substring(k1+1, k2); 
						sig   = resultString.substring(k2+1, k3); 
						away  = resultString.substring(k3+1, rlen);
					}
				}
			}
		} catch (Exception e) {
			uid = null;
			sess  = null;
			sig   = null;
			away  = null;
			System.out.println("+-------------------------------");
			System.out.println("|\tlive Net  Exception "+resultString );
			System.out.println("+-------------------------------");
			e.printStackTrace();
		}

		// 로그인 정보를 저장한다
		if(netType==null || netType.equals("none")){
			// Login results are stored even when the request or parsing failed; the uid becomes
			// the result that onPostExecute shows.
			RentevoLive.shared().setLoginString(uid, away, sess, sig);
			RentevoLive.shared().saveSession(session);	
			retString = uid;
		} else {
			retString = resultString;
		}
		return retString;
	}

	/**
	 * Handles the reply by this task's own type, whatever other LiveNet tasks run meanwhile.
	 */
	protected void onPostExecute(String result) {

		if(netType!=null && !netType.equals("none")){
			// Null or short replies (under 10 characters) are swapped for a placeholder object so
			// JSONObject still parses and the matching RentevoLive callback still runs.
			if(result == null || result.length() < 10){
				result = "{empty:empty}";
			}
			try {
				if( netType.equals(LIVE_NET_FRIEND_LIST) ){
					RentevoLive.shared().sendFriendList(new JSONObject(result));
				} else if( netType.equals(LIVE_NET_JOIN_FRIEND) ){
					RentevoLive.shared().sendJoinFriendResult(new JSONObject(result));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged and no callback is sent.
				e.printStackTrace();
			}
		} else {
			// async End Point
			if(result != null && result.length() > 1){
				// Here result is the uid, and the welcome is shown only for a uid of two or more
				// characters.
				RentevoLive.shared().showWelcomBack(result);
			}
			
			return;
		}
	}

	
	// net control
	

	/**
	 * posts the request for this task's netType
	 * @return trimmed response text, or null on failure
	 */
    public String excutePost(){

    	InputStream is = null;
    	HttpsURLConnection con = null;
    	String responseText = null;
    	String targetURL = "";
    	// Friend types post to their fixed URLs; any other type, including "none", uses the
    	// connect URL from RentevoLive.
    	if(netType.equals(LIVE_NET_FRIEND_LIST)){
    		targetURL = LIVE_FRIEND_LIST_URL;
    	}else if(netType.equals(LIVE_NET_JOIN_FRIEND)){
    		targetURL = LIVE_JOIN_FRIEND_URL;
    	} else {
    		targetURL = RentevoLive.shared().getConnectUrl();
    	}
    	try {
            URL url = new URL(targetURL);
            
			con = (HttpsURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			// Connect and read each give up after 30 seconds, ending the task with a null result.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            String header = "";
            if(netType.equals(LIVE_NET_FRIEND_LIST)){
    			header = RentevoLive.shared().getRequestFriendListParam();
    		}else if(netType.equals(LIVE_NET_JOIN_FRIEND)){
    			header = RentevoLive.shared().getRequestJoinFriendParam();
    		} else {
    			header = RentevoLive.shared().getConnectHeader();
    		}
            
            // The body is sent as UTF-8 and the stream closed before getResponseCode, which waits
            // for the reply.
            os.write(header.getBytes("UTF-8"));
            os.flush();
            os.close();
            
            // The status is only logged; for a 4xx or 5xx status the following getInputStream
            // throws, so the catch returns null.
            int responseCode = con.getResponseCode();
            System.out.println("+-------------------------------");
            System.out.println("|Live Net:HttpsURLConnection : " + responseCode);
            System.out.println("+-------------------------------");
            is = new BufferedInputStream(con.getInputStream());
            
            BufferedReader in = new BufferedReader(new InputStreamReader(is), 8192);

            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = in.readLine()) != null) {
                // Each line gets a newline, and trim then drops the last one and any surrounding
                // whitespace, so "{...}\n" comes back as "{...}".
                sb.append(line+"\n");
            }
            responseText =  sb.toString().trim();
            in.close();
            is.close();
            
        } catch (Exception e) {
            System.out.println("+-------------------------------");
            System.out.println("|Live Net:excutePost Exception\t "+e.toString());
            System.out.println("+-------------------------------");
            e.printStackTrace();
            responseText = null;
        } finally {
        	if (is != null) {
        	    try {
        	    	is.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	if (con != null) {
        		con.disconnect(); 
        	}
        }
        return responseText;
	}
}
