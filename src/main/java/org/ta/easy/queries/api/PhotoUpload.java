/*
 * Uploads a photo file with the "load_photo" command, using the client's phone and code from the
 * options and a short timeout. The request starts in the constructor, and neither the reply nor an
 * error is passed to anyone.
 */
package org.ta.easy.queries.api;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncQuery;

public class PhotoUpload extends OkAsyncQuery {

    public PhotoUpload(Options options, File filePhoto) {
        // The file is attached under the form field "photo" with a random UUID as its name, so
        // repeated uploads get distinct names.
        addImageFile("photo", UUID.randomUUID().toString(), filePhoto);

        getQuery(options.getService().getServiceUri()
                .appendQueryParameter("command", "load_photo")
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .build(), new Config(Config.Timeout.SHORT));
    }

    @Override
    protected void onError(IOException ex, int id) {
        if(ex != null){
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onParse(ResponseBody responseBody, String http_response, String url, int id) {

    }
}
