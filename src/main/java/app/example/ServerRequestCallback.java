/*
 * Handles replies for type 10 requests by writing the reply text into the given ApiRequest's
 * response field and passing it to that request's WatchVideoFragment. Other request types are
 * ignored, and no progress dialog is touched here.
 */
package app.example;

public final class ServerRequestCallback extends ResponseCallback {
   final ApiRequest apiRequest;

   public ServerRequestCallback(ApiRequest apiRequest) {
      this.apiRequest = apiRequest;
   }

   @Override
   public final void onStart() {
      super.onStart();
   }

   @Override
   public final void onSuccess(byte[] bArr) {
      this.apiRequest.response = new String(bArr);
      new StringBuilder("onSuccess").append(this.apiRequest.response);

      try {
         switch(this.apiRequest.requestType) {
         case 10:
            // Only type 10 is acted on; a null watchVideoFragment throws and is caught below.
            this.apiRequest.watchVideoFragment.showServerMessage(this.apiRequest.response);
         default:
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onFailure() {
      try {
         switch(this.apiRequest.requestType) {
         case 10:
            // On failure, the stored response is passed on; it is null unless an earlier success
            // set it.
            this.apiRequest.watchVideoFragment.showServerMessage(this.apiRequest.response);
         default:
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
