/*
 * Requests ad config over the network and turns the response into a cached ad, a video download or
 * a launch of AdActivity. start runs an AdNetworkChecker on a new thread with this handler as its
 * ResultCallback. onResult reports failures to the ProgressReporter or passes the text to
 * handleConfig. handleConfig parses the text into the static config, picks an item map and
 * branches on the item type. Video goes through CacheVideoListener, and other types are stored in
 * AdCache when AdEvents is enabled or shown at once otherwise. openAd parses a config and opens a
 * given URL directly.
 */
package app.example;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sdk.ads.AdActivity;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public final class AdRequestHandler implements ResultCallback {

	//Ad Cache
	AdCache adCache;	
	Context context;
	ProgressReporter listener;
	/**
	 * Shared by all instances: each parse replaces it, and getConfig returns null until the first
	 * parse.
	 */
	private static ConfigParser config = null;

    /**
     * Read by decodeString. Several call sites also pass single entries of this array as
     * decodeString arguments, so changing any byte changes those strings too.
     */
    private static final byte[] payloadBytes =
            {126, 0, 88, -26, -13, -1, 3, -4, 56, 10, -1, -51, -16, 6, 58, -52, -9, -10, 1, -6, 1, 10, 57, -54, -13, 1, 61, -40, -12, -19, -2, 68, -72, 20, -19, -2, 18, -4, 0, 1, -12, -1, 61, -67, 7, -9, -38, -7, 14, -14, 3, 8, -16, 83, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, -36, 67, -86, 2, 5, 75, -74, -11, 82, -74, -6, -9, 20, -12, 2, 4, 41, 25, -34, -8, 2, -14, 16, -14, -8, 88, -85, -6, 8, 10, 68, -84, -2, 1, 12, 3, -13, 3, -6, 6, 70, 1, -3, -6, 2, -27, 14, -9, 4, 67, -36, -48, 12, 3, -20, 10, -14, 16, 54, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -68, 1, -3, -6, -2, -6, 6, 70, -87, 12, 4, -2, -11, 78, -66, -4, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -84, 10, -8, -9, 13, -6, 6, 70, -87, 12, 4, -2, -11, 78, -71, -13, 2, 1, 76, -68, 1, -3, -6, 2, 12, 4, -2, -11, 63, -63, -4, 59, -46, -1, 2, -4, 81, -74, -6, 77, -81, 14, -18, -2, 13, 14, -20, 4, -2, -11, 45, -36, 49, -38, -9, 20, -12, 2, 4, 67, -66, -4, 67, -83, 12, 1, -3, -5, -14, 16, 0, 53, -16, -1, 3, 2, 5, 1, -20, 10, -7, 0, 62, -60, 8, -22, 20, -19, 15, -16, 8, -8, -5, -46, -1, 2, -4, 81, -74, -6, 77, -81, 14, -18, -2, 13, 14, -20, 4, -2, -11, 45, -36, 50, -25, 0, -6, 7, 26, -36, -4, 6, -22, -8, -9, 13, -6, 6, 70, -66, -4, 67, -71, -13, 2, 1, 76, -68, 1, -3, -6, -2, -6, 6, 43, 26, -20, 4, -2, -11, 78, -66, -4, 20, -19, -2, 2, -11, -2, 14, -10, 8, -14, -20, 4, -2, -11, 78, -34, -36, 41, 25, -12, -9, 8, 1, -4, 13, -4, 13, -20, 4, -2, -11, 20, -19, -2, 20, -3, -4, 12, 4, -2, -11, -2, -8, 2, -14, 16, -14, -8, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -71, 0, -16, 16, -6, -2, -6, 6, 70, -55, -20, 4, -2, -11, 78, -66, -4, -3, 2, 7, -12, 12, -15, -1, 9, -14, 16};

    private static int seed = 238;

    // Decodes an embedded string from payloadBytes.
    private static String decodeString(int i, int i2, int i3) {
        // The read starts at index 428 - i2 and yields 45 - i3 bytes; for example, i2 = 312 starts
        // at index 116. The first byte is i + 65, and each later byte is the previous one minus
        // the table byte minus one.
        int start = 428 - i2;
        int length = 45 - i3;
        int value = i + 65;
        byte[] data = payloadBytes;
        byte[] bArr = new byte[length];
        int index;
        int pos;
        if (data == null) {
            index = start;
            index++;
            value = -start + length - 1;
            pos = 0;
        } else {
            index = start;
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            bArr[pos] = (byte) value;
            if (next == length) {
                // Interned, so equal decoded strings share one instance across calls.
                return new String(bArr, 0).intern();
            }
            byte b = data[index];
            index++;
            value = -b + value - 1;
            pos = next;
        }
    }
		
	public AdRequestHandler(Context context, AdCache mAdCache, ProgressReporter listener){
		this.context = context;
		this.adCache = mAdCache;
		this.listener = listener;
	}
	
	/**
	 * Returns the most recently parsed config, or null if nothing has been parsed yet.
	 */
	public static ConfigParser getConfig(){
		return config;
	}
	
	@Override
	public final void start(){
		try {
			// Passes AdEvents.isEnabled() to the network check as a 1 or 0 flag.
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (AdEvents.isEnabled())
				map.put(decodeString(-payloadBytes[93], 312, -payloadBytes[27]), 1);
			else
				map.put(decodeString(-payloadBytes[93], 312, -payloadBytes[27]), 0);
			
			// Prefs needs the context before it can give the endpoint URL read on the next line.
			Prefs.init(context);
			String videoreq = Prefs.getUrl(Prefs.Endpoint.videoreq, decodeString(39, 424, payloadBytes[78]));
			// This handler is the checker's callback. The check runs on its own thread, so start
			// returns at once.
			AdNetworkChecker networkChecker = new AdNetworkChecker(context, this, map, videoreq, true);
			// The thread name is decoded from the table, like the other literals in this class.
			Thread networkCheckerThread = new Thread(networkChecker, decodeString(payloadBytes[74], -payloadBytes[101], payloadBytes[91]));
			networkCheckerThread.start();
			
		} catch(NullPointerException e) {
			// Failures here are only logged, and the listener gets no report from start.
			Logger.logError(decodeString(payloadBytes[33] + 1, 92, 37), e);
		} catch (Exception e) {
			Logger.logError(decodeString(payloadBytes[90], payloadBytes[90] | 33, payloadBytes[44]), e);
		}

	}
		
	@Override
	public final void onResult(boolean failed, Object object) {

		// object must be a String; any other type throws ClassCastException, which this method
		// does not catch.
		String response = (String) object;
		
		// A failed request carries a message reported as NETWORK; otherwise the text is config to
		// parse.
		if (failed){
			if (listener != null)
				listener.report(AdEventListener.ErrorCode.NETWORK, response);
		}else{
			Logger.logDebug(decodeString(payloadBytes[33] + 1, payloadBytes[80], 35) + response);
			handleConfig(response,false);
		}
	}
	
	
	/**
	 * Parses config and sets isLocal with the same key test as handleConfig, then launches
	 * AdActivity with url as its data and clears AdCache. Any Throwable, including a null
	 * listener, is only logged.
	 */
	final void openAd(String config, String url){
		try{
			StringReader stringReader = new StringReader(config);
			AdRequestHandler.config = new ConfigParser(stringReader);
			ConfigParser.Entry adParams = (ConfigParser.Entry) AdRequestHandler.config.objects.get(decodeString(payloadBytes[74], -payloadBytes[126], -payloadBytes[27]));
			if(adParams.itemsByKey.containsKey(decodeString(seed & 48, (seed & 48) | 134, 23)))
				adParams.isLocal = true;
			else 
				adParams.isLocal = false;
			Logger.logDebug(decodeString(payloadBytes[36], 116,  payloadBytes[33]) + url);
			
			Intent i = new Intent(context, AdActivity.class);
			i.setAction(decodeString(payloadBytes[74], payloadBytes[133],  -payloadBytes[46]));
			// NEW_TASK lets the launch work from a non-Activity context. SINGLE_TOP reuses an
			// instance already on top instead of stacking a second one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.setData(Uri.parse(url));
			
			// The listener is registered under its id before the launch, and the same id goes in
			// the extra so the activity can look it up.
			AdScripts.putListener(listener.id, listener);
			i.putExtra(decodeString(payloadBytes[334], payloadBytes[83], 37), listener.id);
			
			context.startActivity(i);
			AdCache.clear();
			
		} catch (Throwable e){
			Logger.logError(decodeString(payloadBytes[90], 258, payloadBytes[1]), e);
		}
	}
	
	/**
	 * storeAd true marks a cached ad as a smartwall and sets the AdCache flag; false reports it
	 * only as cached. AdCache is cleared first, so an earlier stored ad does not outlive a new
	 * response.
	 */
	final void handleConfig(String response, boolean storeAd){
		try {
			AdCache.clear();

			StringReader stringReader = new StringReader(response); 
			AdRequestHandler.config = new ConfigParser(stringReader);
															
			ConfigParser.Entry adParams = (ConfigParser.Entry) AdRequestHandler.config.objects.get(decodeString(payloadBytes[74], -payloadBytes[126], -payloadBytes[27]));
			HashMap<String, Object> map;
			// Which key is present decides the item map and sets isLocal. The video path later
			// uses isLocal to pick its mode.
			if(adParams.itemsByKey.containsKey(decodeString(seed & 48, (seed & 48)| 134, 23))){
				map = adParams.itemsByKey.get(decodeString(seed & 48, (seed & 48)| 134, 23));
				Logger.logDebug(decodeString(payloadBytes[33] + 1, 308, 30));
				adParams.isLocal = true;
			} else {
				map = adParams.itemsByKey.get(decodeString(payloadBytes[74], 214,  -payloadBytes[75]));
				adParams.isLocal = false;
			}
			
			// A missing key makes toString throw NullPointerException. The generic catch below
			// turns that into an INTERNAL report.
			String instruction = map.get(decodeString(payloadBytes[109],  payloadBytes[109] | 112, -payloadBytes[75])).toString();
			String type = map.get(decodeString(35, (seed & 61), 37)).toString();
			
			if (instruction == null || instruction.equals("")){
				Logger.logInfo(decodeString(payloadBytes[1], payloadBytes[1] | 353, payloadBytes[308]) + instruction);
				listener.report(AdEventListener.ErrorCode.INTERNAL, decodeString(payloadBytes[51], payloadBytes[51] | 177, payloadBytes[92]));
				return;
			}
			
			// Only the type matching the decoded video value goes through CacheVideoListener;
			// every other type takes the store-or-show path.
			if(type != null && type.equals(decodeString(47, payloadBytes[1],  -payloadBytes[93]))){
				boolean networkAutoDetect = adParams.isLocal;
				try{
					ResultCallback cacheListener = new CacheVideoListener(this, response, storeAd, instruction);
					
					// With isLocal set, the instruction is passed on as a ready file path and no
					// download runs. Otherwise a live connection is required.
					if(networkAutoDetect){
						cacheListener.onResult(false, instruction);
					}else if(AdNetworkChecker.isNetworkAvailable(this.context)){
						cacheListener.start();
					}else{
						listener.report(AdEventListener.ErrorCode.NETWORK, decodeString(payloadBytes[51], payloadBytes[51] | 374, payloadBytes[278]));
						return;
					}
				} catch(Exception e){
					Logger.logError(decodeString(35, -payloadBytes[168], seed & 48), e);
				}
			} else {
				// When AdEvents is enabled the ad is stored for later rather than shown. A failed
				// store reports INTERNAL.
				if (AdEvents.isEnabled()){
					boolean stored = AdCache.storeAd(response, instruction);
					if(stored){
						if(storeAd){
							 AdCache.saveAdType(AdEvents.AdEvent.smartwall, response);
							 AdCache.setFlag(true);
							 listener.report(AdEvents.AdEvent.smartwall);
						} else{
							 listener.report(AdEvents.AdEvent.cached);
						}
					}else {
						listener.report(AdEventListener.ErrorCode.INTERNAL, decodeString(payloadBytes[90], payloadBytes[90] | 290, payloadBytes[51]));
					}
				}else {
					// When AdEvents is disabled the ad opens immediately, with instruction as the
					// intent data, in the same way as openAd.
					Logger.logInfo(decodeString(payloadBytes[6], payloadBytes[6] | 332, payloadBytes[33] + 1) + instruction);
					Intent i = new Intent(context, AdActivity.class);
					i.setAction(decodeString(payloadBytes[74], payloadBytes[133],  -payloadBytes[46]));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.setData(Uri.parse(instruction));
					AdScripts.putListener(listener.id, listener);
					i.putExtra(decodeString(payloadBytes[334], payloadBytes[83], 37), listener.id);
					context.startActivity(i);
					AdCache.clear();

				}
			}
		} catch (ConfigParser.VastException e){
			// Catch order matters. VastException keeps its own code, and the others map to
			// INTERNAL. Only parser and generic errors are also logged.
			listener.report(e.errorCode, e.getMessage());
		} catch (ConfigParser.VastParseException e){
			// Parse failures become INTERNAL reports carrying the parser's message.
			listener.report(AdEventListener.ErrorCode.INTERNAL, e.getMessage());		
		} catch (XmlPullParserException e){
			listener.report(AdEventListener.ErrorCode.INTERNAL, e.getMessage());
			Logger.logError(decodeString(payloadBytes[90], 145, 23), e);
		} catch (Exception e){
			listener.report(AdEventListener.ErrorCode.INTERNAL, e.getMessage());
			Logger.logError(decodeString(payloadBytes[90], payloadBytes[90] | 202, 23), e);
		}
	}
}
