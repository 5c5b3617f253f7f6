/*
 * Base for the command classes: a subclass fills requestArguments or requestFile and may choose an
 * entityHandler, and execute sends them and parses the reply. Execute runs the prepare hook, opens
 * a connection to a path derived from the class name, and posts either the attribute body or the
 * file. It then parses the stream with the handler, or with a RootParser when no handler is set.
 * Send and parser-setup failures are wrapped in ApiException, and the connection is disconnected
 * on every path.
 */
package com.draderio.core.api;

import android.content.ContentValues;
import android.content.Context;

import com.draderio.R;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.core.xml.CommonParser;
import com.draderio.core.xml.RootParser;
import com.draderio.core.xml.handler.EntityHandler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class CommonCommand<T extends Entity> extends AbstractApi<T>{

    /**
     * Shared request attributes that subclass constructors write into directly; whether the map is
     * empty decides which getBody runs.
     */
    ContentValues requestArguments = new ContentValues();

    /**
     * When set, the file is sent instead of any attribute body, and it is cleared only after a
     * send that does not throw.
     */
    File requestFile;

    public CommonCommand(Context context, String host) {
        super(context, host);
    }

    public CommonCommand() {
        super(ProfileEntity.getContext());
    }

    /**
     * Null means the reply is parsed by RootParser.
     */
    EntityHandler entityHandler;

    @Override
    public T execute() throws ApiException {
        // The hook runs first so that subclasses can still fill arguments before the path and body
        // are built.
        asyncCommandArgumentsPrepare();
        final HttpURLConnection connection = getHttpURLConnection(getPath());
        try {
            final InputStream stream;
            if (requestFile == null) {
                try {
                    stream = execute(connection, getBody(requestArguments));
                } catch (Exception e) {
                    throw new ApiException(e);
                }
            } else {
                try {
                    stream = execute(connection, requestFile);
                    requestFile = null;
                } catch (Exception e) {
                    throw new ApiException(e);
                }
            }

            final CommonParser<T> parser;
            try {
                parser = getParser(stream, entityHandler);
            } catch (Exception e) {
                throw new ApiException(e);
            }
            return parse(parser, this);
        } finally {
            connection.disconnect();
        }
    }

    public void asyncCommandArgumentsPrepare() {}

    public String getBody() {
        return context.getString(R.string.empty_request);
    }

    /**
     * Non-empty arguments give a common_request body; an empty map falls back to getBody(), which
     * subclasses override to build richer bodies.
     */
    public String getBody(ContentValues requestArguments) {
        return requestArguments.size() > 0 ?
                context.getString(R.string.common_request, EntityHandler.createAttribute(requestArguments)) :
                getBody();
    }

    public CommonParser<T> getParser(final InputStream stream) {
        // Casting through the raw type lets a RootParser stand in for any T.
        return (CommonParser<T>) (CommonParser) new RootParser(stream);
    }

    public CommonParser<T> getParser(final InputStream stream, EntityHandler<T> entityHandler) {
        final CommonParser<T> parser;
        if (entityHandler != null) {
            // init is called before every parse, including when the same command executes again.
            entityHandler.init();
            parser = new CommonParser<>(stream, entityHandler);
        } else {
            parser = getParser(stream);
        }
        return parser;
    }

    public String getPath() {
        // The class name minus Command becomes the endpoint, e.g. CloseRoomCommand calls
        // CloseRoom, so renaming a subclass changes the server call.
        String commandName = this.getClass().getSimpleName().replace("Command", "");
        return context.getString(R.string.common_url, sessionId, commandName);
    }

    public void addRequestParam(String key, String value) {
        requestArguments.put(key, value);
    }

    /**
     * Requires entityHandler to be set.
     */
    public void resetHandler() {
        entityHandler.init();
    }

}
