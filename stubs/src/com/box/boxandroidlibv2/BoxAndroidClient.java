// Stand-in for com.box.boxandroidlibv2.BoxAndroidClient (Box Android library): the served
// boxjavalibv2 BoxClient, by default pointed at the cloud-store replacement on this machine.
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.BoxConfigBuilder;
import com.box.boxjavalibv2.IBoxConfig;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

public class BoxAndroidClient extends BoxClient {

    private static final String SCHEME = "http";
    private static final String AUTHORITY = "localhost:8081";

    public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser,
            IBoxConfig config) {
        // A null config becomes one that aims API, download, upload and OAuth calls at this
        // machine over http; the library's default config points at Box's https hosts.
        super(clientId, clientSecret, hub, parser, config == null ? localConfig() : config);
    }

    @Override
    protected IBoxResourceHub createResourceHub() {
        return new AndroidBoxResourceHub();
    }

    private static IBoxConfig localConfig() {
        BoxConfigBuilder builder = new BoxConfigBuilder();
        builder.apiUrlScheme(SCHEME);
        builder.apiUrlAuthority(AUTHORITY);
        builder.setDownloadUrlScheme(SCHEME);
        builder.setDownloadUrlAuthority(AUTHORITY);
        builder.setUploadUrlScheme(SCHEME);
        builder.setUploadUrlAuthority(AUTHORITY);
        builder.setAuthUrlScheme(SCHEME);
        builder.setOAuthUrlAuthority(AUTHORITY);
        return builder.build();
    }
}
