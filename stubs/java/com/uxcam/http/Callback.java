// Stand-in for the UXCam session-recording SDK's Callback (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves. Called on the client's worker thread.
package com.uxcam.http;

import java.io.IOException;

public interface Callback {

    void onFailure(IOException e);

    void onResponse(Response response) throws IOException;
}
