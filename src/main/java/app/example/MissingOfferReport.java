/*
 * Reports a missing offer. MissingOfferTask posts the fields of an OfferDetails as a multipart
 * form and streams each readable image into the same request as a JPEG file part, then reads the
 * reply. A first reply line with a non-empty error_desc becomes a message for the listener's
 * onErrorMessage. Every other outcome, including a reply without that field, reaches onError as an
 * ApiException. requestUrl and response are kept in fields so the JSON handler can pass them to
 * logError.
 */
package app.example;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MissingOfferReport extends NetworkTask {

    public final class MissingOfferTask extends AsyncTask<OfferDetails, Void, MissingOfferReport.MissingOfferTask.MissingOfferResult> {

        private MissingOfferListener listener;
        private String requestUrl;
        private String response;

        public MissingOfferTask(MissingOfferListener listener) {
            this.listener = listener;
        }

        private MissingOfferResult sendReport(OfferDetails... params) {
            try {
                // Only the first OfferDetails is used. An empty argument list ends in the generic
                // code 1000 result.
                OfferDetails details = params[0];
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.rewardhub.example")
                        .appendPath("api")
                        .appendPath("missing");
                // Assigned to the field so a later JSON failure can log it.
                requestUrl = builder.build().toString();
                MultipartRequest multipartRequest = new MultipartRequest(requestUrl, "UTF-8");
                multipartRequest.addHeader("User-Agent", "RewardHubAndroidSdk");
                // The offer id is a long sent as its decimal text, for example 42 becomes "42".
                multipartRequest.addField("wU", details.secToken);
                multipartRequest.addField("app_id", details.appId);
                multipartRequest.addField("offer_id", Long.toString(details.offerId));
                multipartRequest.addField("username", details.userId);
                multipartRequest.addField("email", details.email);
                multipartRequest.addField("description", details.description);
                // Only the logged URL gains the text of the form parameters, so logError shows
                // what was submitted. The request keeps the bare URL it was opened with.
                requestUrl += multipartRequest.params.toString();

                // Each entry is an image path. An empty list sends the form
                // fields only.
                ArrayList<String> imagesPaths = details.imagePaths;
                for (int i = 0; i < imagesPaths.size(); i++) {
                    String imagePath = imagesPaths.get(i);

                    // A path that the loader can't read gives null, and no part is written for it.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath);
                    if (bitmap != null) {
                        // Either side over 1200 pixels triggers BitmapUtils.scale. A 3000x800
                        // image is scaled, while a 1200x1200 one is sent as is.
                        int maxSide = 1200;

                        // Downscale large photos before uploading them
                        if (bitmap.getHeight()>maxSide || bitmap.getWidth()>maxSide)
                            bitmap = BitmapUtils.scale(maxSide, bitmap);

                        // Names follow the list index, giving photo_file+0.jpeg, photo_file+1.jpeg
                        // and so on. An unreadable image leaves a gap in the numbering rather than
                        // shifting later names.
                        String imageName = "photo_file+" + i;
                        imageName += ".jpeg";
                        // Write the photo as a multipart file part
                        multipartRequest.writer.append("--" + multipartRequest.boundary).append("\r\n");
                        multipartRequest.writer.append("Content-Disposition: form-data; name=\"photo_files[]\"; filename=\"" + imageName + "\"").append("\r\n");
                        // guessContentTypeFromName maps the .jpeg suffix to image/jpeg for the
                        // part header.
                        multipartRequest.writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(imageName)).append("\r\n");
                        multipartRequest.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                        multipartRequest.writer.append("\r\n");
                        // The text writer is flushed before raw bytes go to outputStream, and the
                        // stream before more text follows. This keeps the headers, the image bytes
                        // and the closing CRLF in order on the connection.
                        multipartRequest.writer.flush();
                        // Quality 100 is the highest JPEG quality. The bytes go out unencoded,
                        // matching the binary transfer encoding declared above.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, multipartRequest.outputStream);
                        multipartRequest.outputStream.flush();
                        multipartRequest.writer.append("\r\n");
                        multipartRequest.writer.flush();
                    }
                }

                // Only the first reply line is inspected. An empty list makes get(0) throw, which
                // lands in the generic code 1000 handler.
                List<String> response = multipartRequest.readLines();
                if (response.size() >= 0) {
                    this.response = response.get(0);
                    // optString falls back to an empty value when error_desc is absent. Such a
                    // reply fails the isEmpty check and reaches the throw below.
                    String errorDesc = new JSONObject(response.get(0)).optString("error_desc");
                    if (!TextUtils.isEmpty(errorDesc)) {
                        return new MissingOfferResult(errorDesc);
                    }
                }
                // Reached for any parsed reply lacking error_desc. The bare Exception maps to code
                // 1000.
                throw new Exception();
            } catch (UnknownHostException e) {
                return new MissingOfferResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new MissingOfferResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                // The logged placement is fixed to REWARDED_VIDEO. response already holds the
                // reply line that failed to parse, because it was stored before parsing.
                WallLauncher.getInstance().logError(WallType.REWARDED_VIDEO, requestUrl, response);

                return new MissingOfferResult(ErrorFactory.create(1007, "The request did not succeed, unable to parse the response", ApiErrorType.ERROR));
            } catch (Exception e) {
                Logger.d(e.getMessage());
                return new MissingOfferResult(ErrorFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ApiErrorType.ERROR));
            }
        }

        @Override
        protected MissingOfferResult doInBackground(OfferDetails... params) {
            return sendReport(params);
        }

        @Override
        protected void onPostExecute(MissingOfferResult result) {
            // A null error means the message constructor ran, so the server's error_desc is
            // delivered through onErrorMessage.
            if (result.error == null) {
                listener.onErrorMessage(result.message);
            } else {
                listener.onError(result.error);
            }
        }

        final class MissingOfferResult {
            String message;
            ApiException error;

            public MissingOfferResult(String message) {
                this.message = message;
            }

            public MissingOfferResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface MissingOfferListener {
        void onErrorMessage(String message);

        void onError(ApiException e);
    }
}
